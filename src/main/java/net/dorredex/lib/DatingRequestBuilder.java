/*
 * Builds the JSON bodies of a remote function-call API as Jackson ObjectNode trees and performs no
 * network I/O itself. Each builder checks its required arguments, creates a fresh ObjectMapper
 * only to make nodes, fills a param object key by key from its arguments and attaches it to the
 * request. Most builders map to one server function name, and a few choose between two or three by
 * a flag or by which arguments are present. buildFlowControl, withName and buildChain combine
 * requests into one chained call: controls are built first, attached to a request that withName
 * names, and the named requests are gathered in order under chain. The builders update no instance
 * state, so they can be called in any order; the only field any builder reads is imsi, in
 * openSession.
 */
package net.dorredex.lib;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;

/**
 * Every builder returns {"fn": name, "param": {...}} and returns null rather than throwing when a
 * required argument is null, empty or out of range, so callers must check the result. Across the
 * builders, persistID is sent only when pPersistId is positive and build only when the build
 * number is positive. A few builders differ, and their comments say so.
 */
public class DatingRequestBuilder {
    /**
     * openSession reads this and sends it under the imsi key whenever it is non-null. No other
     * builder reads it, and none of the builders here change it.
     */
    private String imsi;
    public MyCache mCache;
    /*
	 * Build authenticate request
	 */
	public ObjectNode authenticate(String pProject, String pType, String pIdentifier, String pAuth, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pAuth == null || pAuth.isEmpty() || pIdentifier == null || pIdentifier.isEmpty()) return null;
		// The mapper serves only as a node factory. A new one is made on each call, so no
		// configuration or state carries over between requests.
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_authenticate");
		param.put("project", pProject);
		param.put("type", pType);
		param.put("identifier", pIdentifier);
		param.put("auth", pAuth);
		// persistID is sent only for a positive pPersistId; 0 or less leaves it out.
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		// set stores the param node itself, not a snapshot. A field added to param after this line
		// would therefore still appear in the returned request.
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build authenticate proxy request
	 */
	public ObjectNode authenticateProxy(String pProject, String pUsername, String pPassword, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pUsername == null || pUsername.isEmpty() || pPassword == null || pPassword.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_authenticate");
		param.put("project", pProject);
		param.put("username", pUsername);
		param.put("password", pPassword);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build acceptGalleryRequest request
	 */
	public ObjectNode acceptGalleryRequest(String pToken, String pProject, String pProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileSlug == null || pProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_accept_gallery_request");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build banditPlay request
	 */
	public ObjectNode banditPlay(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_bandit_play");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build banditConfirm request
	 */
	public ObjectNode banditConfirm(String pToken, String pProject, int pReward, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pReward < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_bandit_confirm");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("id", pReward);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build triggerEvent request
	 */
	public ObjectNode triggerEvent(String pProject, String pEvent, long pPersistId, int pBuild) {
		// Unlike most builders, a positive pPersistId is required, so persistID is always
		// present.
		if (pProject == null || pProject.isEmpty() || pEvent == null || pEvent.isEmpty() || pPersistId <= 0) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_trigger_event");
		param.put("project", pProject);
		// The event name is sent under type, so type here holds free text chosen by the caller
		// rather than a login type.
		param.put("type", pEvent);
		param.put("persistID", pPersistId);
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build blockProfile request
	 */
	public ObjectNode blockProfile(String pToken, String pProject, String pProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileSlug == null || pProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_block_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build createBookmark request
	 */
	public ObjectNode createBookmark(String pToken, String pProject, String pProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileSlug == null || pProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_create_bookmark");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build createDeviceAdvertise request
	 */
	public ObjectNode createDeviceAdvertise(String pToken, String pProject, String pDeviceId, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pDeviceId == null || pDeviceId.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_create_device_advertise");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("device_id", pDeviceId);
		// This value is fixed and does not depend on any argument, so every request built here
		// reports android.
		param.put("device_os", "android");
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build createDailyCredit request
	 */
	public ObjectNode createDailyCredit(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_create_daily_credit");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build createDeviceNotification request
	 */
	public ObjectNode createDeviceNotification(String pToken, String pProject, String pRegistrationId, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pRegistrationId == null || pRegistrationId.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_create_device_notification");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("token", pRegistrationId);
		// The numeric constant is written as an integer, not as a string.
		param.put("type", 2);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build deleteDeviceNotification request
	 */
	public ObjectNode deleteDeviceNotification(String pToken, String pProject, String pRegistrationId, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pRegistrationId == null || pRegistrationId.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_delete_device_notification");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("token", pRegistrationId);
		param.put("type", 2);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build createGalleryRequest request
	 */
	public ObjectNode createGalleryRequest(String pToken, String pProject, String pProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileSlug == null || pProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_create_gallery_request");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build purchase android request
	 */
	public ObjectNode createPurchaseAndroid(String pToken, String pProject, int pId, String pData, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pData == null || pData.isEmpty() || pId < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_create_purchase_android");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("productID", pId);
		param.put("purchase_token", pData);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build chained flows
	 */
	public ObjectNode buildChain(ObjectNode[] pFlows) {
		ObjectNode json = new ObjectMapper().createObjectNode();
		ArrayNode chain = json.putArray("chain");
		for (ObjectNode flow : pFlows) {
			// add stores each flow node itself, so a later change to a flow, such as a withName
			// call, also shows inside the chain.
			chain.add(flow);
		}
		return json;
	}
	
	/*
	 * Name a flow and attach its flow controls
	 */
	public ObjectNode withName(String pAlias, ObjectNode pFlow, ObjectNode[] pCopy) {
		pFlow.put("name", pAlias);
		if (pCopy != null && pCopy.length > 0) {
			// putArray replaces any earlier on value with a new empty array before the controls
			// are added. A second call with controls therefore replaces the first set rather than
			// adding to it.
			ArrayNode on = pFlow.putArray("on");
			for (ObjectNode control : pCopy) {
				on.add(control);
			}
		}
		return pFlow;
	}
	
	/*
	 * Build chain flow control
	 */
	public ObjectNode buildFlowControl(int pStatus, boolean pContinue, String pSkipTo, ObjectNode pCopy) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode flowControl = mapper.createObjectNode();
		if (pStatus > 0) flowControl.put("status", pStatus);
		flowControl.put("continue", pContinue);
		if (pSkipTo != null && !pSkipTo.isEmpty()) flowControl.put("skipto", pSkipTo);
		// The copy node is attached as the same object, so changes the caller makes to it
		// afterwards appear in this control.
		if (pCopy != null) flowControl.set("copy", pCopy);
		return flowControl;
	}
	
	/*
	 * Build deleteBlockProfile request
	 */
	public ObjectNode deleteBlockProfile(String pToken, String pProject, String pBlockProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pBlockProfileSlug == null || pBlockProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_delete_block_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pBlockProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build deleteBookmark request
	 */
	public ObjectNode deleteBookmark(String pToken, String pProject, String pBookmarkProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pBookmarkProfileSlug == null || pBookmarkProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_delete_bookmark");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pBookmarkProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build deleteImage request
	 */
	public ObjectNode deleteImage(String pToken, String pProject, int pId, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pId < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_delete_image");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("id", pId);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build deleteImageAccess request
	 */
	public ObjectNode deleteImageAccess(String pToken, String pProject, String pImageAccessProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pImageAccessProfileSlug == null || pImageAccessProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_delete_image_access");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pImageAccessProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build deleteProfileLogin request
	 */
	public ObjectNode deleteProfileLogin(String pProject, String pVendor, String pToken, String pKey, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pToken == null || pToken.isEmpty() || pVendor == null || pVendor.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_delete_profile_login");
		param.put("project", pProject);
		param.put("type", pVendor);
		// A null pKey leaves identifier out, so the request names only the type. An empty but
		// non-null key is still written as an empty string.
		if (pKey != null) param.put("identifier", pKey);
		param.put("api_key", pToken);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build dislikePreference request
	 */
	public ObjectNode dislikePreference(String pToken, String pProject, String pDislikeProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pDislikeProfileSlug == null || pDislikeProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_dislike_preference");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("key", pDislikeProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build rejectGalleryRequest request
	 */
	public ObjectNode rejectGalleryRequest(String pToken, String pProject, String pProfileRejectSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileRejectSlug == null || pProfileRejectSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_reject_gallery_request");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProfileRejectSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build deactivateProfile request
	 */
	public ObjectNode deactivateProfile(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_deactivate_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build removeAllPreference request
	 */
	public ObjectNode removeAllPreference(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_remove_all_preference");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build removeImageAvatar request
	 */
	public ObjectNode removeImageAvatar(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_remove_image_avatar");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build removeImageHidden request
	 */
	public ObjectNode removeImageHidden(String pToken, String pProject, int pId, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pId < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_remove_image_hidden");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("id", pId);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build removePreference request
	 */
	public ObjectNode removePreference(String pToken, String pProject, String pProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileSlug == null || pProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_remove_preference");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("key", pProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build reportProfile request
	 */
	public ObjectNode reportProfile(String pToken, String pProject, String pProfileSlug, int pReason, String pMessage, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileSlug == null || pProfileSlug.isEmpty() || pReason < 1 || pReason > 6) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_report_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProfileSlug);
		param.put("reason", pReason);
		if (pMessage != null && !pMessage.isEmpty()) param.put("message", pMessage);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build buyStickerGroup request
	 */
	public ObjectNode buyStickerGroup(String pToken, String pProject, String pGroup, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pGroup == null || pGroup.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_buy_sticker_group");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("name", pGroup);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build facebookAuthenticate request
	 */
	public ObjectNode facebookAuthenticate(String pProject, String pFbUserId, String pFbAccessToken, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pFbUserId == null || pFbUserId.isEmpty() || pFbAccessToken == null || pFbAccessToken.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_facebook_authenticate");
		param.put("project", pProject);
		param.put("id", pFbUserId);
		param.put("token", pFbAccessToken);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build facebookRegister request
	 */
	public ObjectNode facebookRegister(String pProject, String pLoginType, String pFbUserId, String pFbAccessToken, String pUsername, String pEmail, String pBirthday, int pGender, String pCountry, String pCity, String pZipCode, String pGooglePlaceId, String pRegLatLon, String pLastLatLon, int pSearchGender, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pFbUserId == null || pFbUserId.isEmpty() || pFbAccessToken == null || pFbAccessToken.isEmpty() || pUsername == null ||
				pUsername.isEmpty() || pEmail == null || pEmail.isEmpty() || pBirthday == null || pBirthday.isEmpty() || pGender < 0 || pGender > 1 ||
				pCountry == null || pCountry.isEmpty() || pCity == null || pCity.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_facebook_register");
		param.put("project", pProject);
		// With any non-empty pLoginType, type is set to the literal facebook, and identifier and
		// auth repeat the Facebook id and token. The guard has already made both non-empty, so
		// both keys are written in this branch.
		if (pLoginType != null && !pLoginType.isEmpty()) {
			param.put("type", "facebook");
			if (!pFbUserId.isEmpty()) param.put("identifier", pFbUserId);
			if (!pFbAccessToken.isEmpty()) param.put("auth", pFbAccessToken);
		}
		// These two keys are written whether or not a login type was given. With a login type, the
		// id and token therefore appear twice, under different keys.
		param.put("facebook_id", pFbUserId);
		param.put("facebook_token", pFbAccessToken);
		param.put("username", pUsername);
		param.put("email", pEmail);
		param.put("dob", pBirthday);
		param.put("gender", pGender);
		param.put("country", pCountry);
		param.put("city", pCity);
		// Each location extra is optional and is left out when null or empty, so the request can
		// carry any subset of the four.
		if (pZipCode != null && !pZipCode.isEmpty()) param.put("zip_code", pZipCode);
		if (pGooglePlaceId != null && !pGooglePlaceId.isEmpty()) param.put("google_place_id", pGooglePlaceId);
		if (pRegLatLon != null && !pRegLatLon.isEmpty()) param.put("reg_latlon", pRegLatLon);
		if (pLastLatLon != null && !pLastLatLon.isEmpty()) param.put("last_latlon", pLastLatLon);
		// A search gender outside 0 to 2, such as -1, leaves search_gender out instead of failing
		// the whole request.
		if (pSearchGender >= 0 && pSearchGender <= 2) param.put("search_gender", pSearchGender);
		param.put("client", "android");
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build requestResetPassword request
	 */
	public ObjectNode requestResetPassword(String pProject, String pUsername, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pUsername == null || pUsername.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_proxy_request_reset_password");
		param.put("project", pProject);
		param.put("username", pUsername);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build createProfileLogin request
	 */
	public ObjectNode createProfileLogin(String pProject, String pType, String pIdentifier, String pAuth, String pToken, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pType == null || pType.isEmpty() || pAuth == null || pAuth.isEmpty() ||
				pIdentifier == null || pIdentifier.isEmpty() || pToken == null || pToken.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_create_profile_login");
		param.put("project", pProject);
		param.put("type", pType);
		param.put("identifier", pIdentifier);
		param.put("auth", pAuth);
		param.put("api_key", pToken);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build create_profile_debug request
	 */
	public ObjectNode createProfileDebug(String pToken, String pProject, ObjectNode pData, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pData == null || pData.size() == 0) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn",  "dating_create_profile_debug");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.set("data", pData);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build registerProfile or registerValidate request
	 */
	public ObjectNode buildRegistration(boolean pLoginMode, String pProject, String pLoginType, String pLoginIdentifier, String pLoginAuth, int pGender, int pSearchGender, String pUsername, String pEmail, String pPassword, String pDob, String pZipCode, String pCity, String pCountry, String pGooglePlaceId, String pRegLatLon, String pLastLatLon, long pPersistId, int pBuild) {
		// The large conditional applies only when pLoginMode is true. In validate mode, a null
		// username or email is accepted and simply left out.
		if (pProject == null || pProject.isEmpty() || (pLoginMode && (pUsername == null || pUsername.isEmpty() || pEmail == null || pEmail.isEmpty() || pPassword == null || pPassword.isEmpty() ||
				pDob == null || pDob.isEmpty() || pGender < 0 || pGender > 1 || pCountry == null || pCountry.isEmpty() || pCity == null || pCity.isEmpty()))) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		// The login fields are sent only in profile mode. In validate mode they are ignored even
		// when given.
		if (pLoginMode) {
			if (pLoginType != null && !pLoginType.isEmpty()) param.put("login_type", pLoginType);
			if (pLoginIdentifier != null && !pLoginIdentifier.isEmpty()) param.put("login_identifier", pLoginIdentifier);
			if (pLoginAuth != null && !pLoginAuth.isEmpty()) param.put("login_auth", pLoginAuth);
			request.put("fn",  "dating_proxy_register_profile");
		} else {
			request.put("fn",  "dating_proxy_register_validate");
		}
		param.put("project", pProject);
		if (pUsername != null && !pUsername.isEmpty()) param.put("username", pUsername);
		if (pEmail != null && !pEmail.isEmpty()) param.put("email", pEmail);
		if (pPassword != null && !pPassword.isEmpty()) param.put("password", pPassword);
		if (pDob != null && !pDob.isEmpty()) param.put("dob", pDob);
		// In validate mode a gender other than 0 or 1 is left out. In profile mode the guard has
		// already rejected it, so the key is written every time.
		if (pGender >= 0 && pGender <= 1) param.put("gender", pGender);
		if (pSearchGender >= 0 && pSearchGender <= 2) param.put("search_gender", pSearchGender);
		if (pCity != null && !pCity.isEmpty()) param.put("city", pCity);
		if (pCountry != null && !pCountry.isEmpty()) param.put("country", pCountry);
		if (pZipCode != null && !pZipCode.isEmpty()) param.put("zip_code", pZipCode);
		if (pGooglePlaceId != null && !pGooglePlaceId.isEmpty()) param.put("google_place_id", pGooglePlaceId);
		if (pRegLatLon != null && !pRegLatLon.isEmpty()) param.put("reg_latlon", pRegLatLon);
		if (pLastLatLon != null && !pLastLatLon.isEmpty()) param.put("last_latlon", pLastLatLon);
		// client is a fixed string, as in facebookRegister, and does not come from any argument.
		param.put("client", "android");
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build coupon redeem or validate request
	 */
	public ObjectNode redeemCoupon(boolean pRedeem, String pToken, String pProject, String pCode, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pCode == null || pCode.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		if (pRedeem) {
			request.put("fn", "dating_proxy_coupon_redeem");
		} else {
			request.put("fn", "dating_proxy_coupon_validate");
		}
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("code", pCode);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build confirmRegister request
	 */
	public ObjectNode confirmRegister(String pProject, String pToken, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pToken == null || pToken.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_register_confirm");
		param.put("project", pProject);
		param.put("token", pToken);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build registerProfileEmail request
	 */
	public ObjectNode registerProfileEmail(String pToken, String pProject, String pUsername, String pPassword, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pUsername == null || pUsername.isEmpty() ||
				pPassword == null || pPassword.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_register_profile_email");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("email", pUsername);
		param.put("password", pPassword);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getBanditStatus request
	 */
	public ObjectNode getBanditStatus(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_bandit_status");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getBlockProfile request
	 */
	public ObjectNode getBlockProfile(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_block_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getBookmark request
	 */
	public ObjectNode getBookmark(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_bookmark");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getBookmarkMe request
	 */
	public ObjectNode getBookmarkMe(String pToken, String pProject, int pLimit, int pOffset, boolean pRemoveNew, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_bookmark_me");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		param.put("read", pRemoveNew);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getConfig request
	 */
	public ObjectNode getConfig(String pProject, String pPersistId, String pPageId, String pBuild) {
		if (pProject == null) return null;
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		request.put("fn", "app_get_config");
		param.put("project", pProject);
		if (pPageId != null) param.put("pageID", pPageId);
		if (pPersistId != null) param.put("persistID", pPersistId);
		if (pBuild != null) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getConversation request
	 */
	public ObjectNode getConversation(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 2000 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_conversation");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getConversationMessage request
	 */
	public ObjectNode getConversationMessage(String pToken, String pProject, String pConversationProfileSlug, int pLimit, long pLastDate, boolean pMarketing, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pConversationProfileSlug == null || pConversationProfileSlug.isEmpty() || pLimit < 1 || pLimit > 2000) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_conversation_message");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pConversationProfileSlug);
		param.put("limit", pLimit);
		if (pLastDate > 0) {
			// values this large are milliseconds, the server expects seconds
			if (pLastDate > 100000000000L) {
				// Integer division drops the last three digits. Example: 250000000000 exceeds the
				// threshold and becomes 250000000, while 99000000000 stays unchanged.
				param.put("lastdate", pLastDate / 1000);
			} else {
				param.put("lastdate", pLastDate);
			}
		}
		// marketing is written on every call, so the server receives false explicitly rather than
		// a missing key.
		param.put("marketing", pMarketing);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build sendMessage request, as text, sticker or media message
	 */
	public ObjectNode sendMessage(String pToken, String pProject, String pProfileSlug, String pMessage, String pSticker, String pMediaUrl, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProfileSlug == null || pProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		// Neither sticker nor media gives the plain function, and a sticker alone gives the
		// sticker function. Any non-null media URL gives the media function, even when a sticker
		// is also passed. An empty string counts as present, because only null is tested.
		if (pSticker == null && pMediaUrl == null) {
			request.put("fn", "dating_proxy_send_message");
		} else if (pMediaUrl == null) {
			request.put("fn", "dating_proxy_send_message_sticker");
		} else {
			request.put("fn", "dating_proxy_send_message_media");
		}
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProfileSlug);
		param.put("message", pMessage);
		// The media URL is tested first, matching the function choice above, so at most one of
		// sticker and media_url is written.
		if (pMediaUrl != null) {
			param.put("media_url", pMediaUrl);
		} else if (pSticker != null) {
			param.put("sticker", pSticker);
		}
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getConversationProposal request
	 */
	public ObjectNode getConversationProposal(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 2000 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		
		request.put("fn", "dating_proxy_get_conversation_proposal");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getMarketingMessage request
	 */
	public ObjectNode getMarketingMessage(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_get_marketing_message");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getMessageProposal request
	 */
	public ObjectNode getMessageProposal(String pToken, String pProject, String pProposalProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pProposalProfileSlug == null || pProposalProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_message_proposal");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pProposalProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getCountry request
	 */
	public ObjectNode getCountry(String pCountryCode, long pPersistId, int pBuild) {
		if (pCountryCode == null) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "app_get_country");
		param.put("code", pCountryCode);
		param.put("persistID", pPersistId);
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getCredit request
	 */
	public ObjectNode getCredit(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_credit");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getCreditBalance request
	 */
	public ObjectNode getCreditBalance(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_credit_balance");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getEyecatcher request
	 */
	public ObjectNode getEyecatcher(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_eyecatcher");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getExchangeRate request
	 */
	public ObjectNode getExchangeRate(String pProject, String pFromCurrency, String pToCurrency, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pFromCurrency == null || pFromCurrency.length() != 3 || pToCurrency == null || pToCurrency.length() != 3) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_get_exchange_rate");
		param.put("project", pProject);
		param.put("source_currency", pFromCurrency);
		param.put("target_currency", pToCurrency);
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getFavoriteAll request
	 */
	public ObjectNode getFavoriteAll(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_favorite_all");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getFavoriteNew request
	 */
	public ObjectNode getFavoriteNew(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_favorite_new");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getImageRequest request
	 */
	public ObjectNode getImageRequest(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 2000 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_image_request");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getIpInfo request
	 */
	public ObjectNode getIpInfo(String pIp, long pPersistId, int pBuild) {
		if (pIp == null) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "app_get_ip_info");
		param.put("ip", pIp);
		param.put("persistID", pPersistId);
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getLike request
	 */
	public ObjectNode getLike(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 0 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_like");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getLikeAll request
	 */
	public ObjectNode getLikeAll(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_like_all");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getLikeMe request
	 */
	public ObjectNode getLikeMe(String pToken, String pProject, int pLimit, int pOffset, boolean pRemoveNew, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 0 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_like_me");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		param.put("read", pRemoveNew);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getLikeNew request
	 */
	public ObjectNode getLikeNew(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_like_new");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getMatch request
	 */
	public ObjectNode getMatch(String pToken, String pProject, int pLimit, int pOffset, boolean pRemoveNew, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 0 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_match");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		param.put("read", pRemoveNew);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getProfile request
	 */
	public ObjectNode getProfile(String pToken, String pProject, String pProfileSlug, boolean pCreateVisit, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pProfileSlug != null && !pProfileSlug.isEmpty()) param.put("slug", pProfileSlug);
		param.put("create_visit", pCreateVisit);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getProfileLogin request
	 */
	public ObjectNode getProfileLogin(String pProject, String pVendor, String pToken, long pPersistId, int pBuild) {
		if (pProject == null || pProject.isEmpty() || pToken == null || pToken.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_get_profile_login");
		param.put("project", pProject);
		if (pVendor != null) param.put("type", pVendor);
		param.put("api_key", pToken);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getProject request
	 */
	public ObjectNode getProject(String pProject, String pBuild, String pPageId, String pPersistId) {
		if (pProject == null) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "app_get_project");
		param.put("project", pProject);
		if (pBuild != null) param.put("build", pBuild);
		if (pPageId != null) param.put("pageID", pPageId);
		if (pPersistId != null) param.put("persistID", pPersistId);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getSearchDistance request
	 */
	public ObjectNode getSearchDistance(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_search_distance");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getSearchMatch request
	 */
	public ObjectNode getSearchMatch(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_search_match");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getSearchPreferences request
	 */
	public ObjectNode getSearchPreferences(String pToken, String pProject, float pLatitude, float pLongitude, int pLimit, int pOffset, int pSearchGender, int pSearchIntention, int pSearchAgeFrom, int pSearchAgeTo, int pOnlineToday, int pSearchLastTime, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 1000 || pOffset < 0 || pOffset > 1000) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_search_preferences");
		param.put("api_key", pToken);
		// Latitude and longitude are written on every call with no range check, as float values.
		param.put("latitude", pLatitude);
		param.put("longitude", pLongitude);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		// -1 lies inside the range for gender, intention and both ages, so it is sent rather than
		// omitted. Example: pSearchGender -1 gives sg:-1 and 3 is left out; pSearchAgeFrom 18
		// gives saf:18 and 100 is left out.
		if (pSearchGender >= -1 && pSearchGender <= 2) param.put("sg", pSearchGender);
		if (pSearchIntention >= -1 && pSearchIntention <= 5) param.put("si", pSearchIntention);
		if (pSearchAgeFrom >= -1 && pSearchAgeFrom <= 99) param.put("saf", pSearchAgeFrom);
		if (pSearchAgeTo >= -1 && pSearchAgeTo <= 99) param.put("sat", pSearchAgeTo);
		// olt and slt accept only 0 or 1, so -1 omits them, unlike the four filters above.
		if (pOnlineToday >= 0 && pOnlineToday <= 1) param.put("olt", pOnlineToday);
		if (pSearchLastTime >= 0 && pSearchLastTime <= 1) param.put("slt", pSearchLastTime);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getSettingsProfile request
	 */
	public ObjectNode getSettingsProfile(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_settings_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getServerTime request
	 */
	public ObjectNode getServerTime(String pProject, String pBuild) {
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "app_get_servertime");
		param.put("format", "U");
		if (pProject != null) param.put("project", pProject);
		if (pBuild != null) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getSticker request
	 */
	public ObjectNode getSticker(String pToken, String pProject, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_sticker");
		param.put("api_key", pToken);
		param.put("project", pProject);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getVisitMe request
	 */
	public ObjectNode getVisitMe(String pToken, String pProject, int pLimit, int pOffset, boolean pRemoveNew, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 0 || pLimit > 1010 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_visit_me");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		param.put("remove_new", pRemoveNew);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build likePreference request
	 */
	public ObjectNode likePreference(String pToken, String pProject, String pLikePreferenceSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLikePreferenceSlug == null || pLikePreferenceSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_like_preference");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("key", pLikePreferenceSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build maybePreference request
	 */
	public ObjectNode maybePreference(String pToken, String pProject, String pMaybePreferenceProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pMaybePreferenceProfileSlug == null || pMaybePreferenceProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_maybe_preference");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("key", pMaybePreferenceProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build markAsRead request
	 */
	public ObjectNode markAsRead(String pToken, String pProject, String pMarkAsReadProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pMarkAsReadProfileSlug == null || pMarkAsReadProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_mark_as_read");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pMarkAsReadProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build matchHot or matchNot request
	 */
	public ObjectNode matchHot(String pToken, String pProject, String pHotMatchProfileSlug, boolean pMatchHot, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pHotMatchProfileSlug == null || pHotMatchProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		if (pMatchHot) {
			request.put("fn", "dating_proxy_match_hot");
		} else {
			request.put("fn", "dating_proxy_match_not");
		}
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pHotMatchProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build getImageAccess request
	 */
	public ObjectNode getImageAccess(String pToken, String pProject, int pLimit, int pOffset, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pLimit < 1 || pLimit > 2000 || pOffset < 0 || pOffset > 1010) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_get_image_access");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("limit", pLimit);
		param.put("offset", pOffset);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build setProperty request
	 */
	public ObjectNode setProperty(String pToken, String pProject, String pPropertyName, int pPropertyValue, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pPropertyName == null || pPropertyName.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_set_property");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("key", pPropertyName);
		param.put("value", pPropertyValue);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build prepareMediaUpload request
	 */
	public ObjectNode prepareMediaUpload(String pToken, String pProject, String pUploadType, int pUploadCount, long pPersistId, int pBuildNumber) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pUploadType == null || pUploadType.isEmpty() || pUploadCount < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_prepare_media_upload");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("type", pUploadType);
		param.put("count", pUploadCount);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuildNumber > 0) param.put("build", pBuildNumber);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build app payment report request
	 */
	public ObjectNode reportAppPayment(String pProject, String pToken, String pAppType, int pPaymentId, String pReceiptObj, boolean pAbort, boolean pLog, long pPersistId, int pBuild) {
		// Unlike most builders, this one requires a positive pPersistId and always writes
		// persistID. A null pAppType still passes this guard.
		if (pProject == null || pProject.isEmpty() || pPersistId <= 0 || pToken == null || pToken.isEmpty() || pReceiptObj == null || pReceiptObj.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();

		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		JsonNode receiptNode;
		try {
			// readValue parses the receipt string into a tree. Malformed JSON throws an exception,
			// which the catch below turns into null.
			receiptNode = mapper.readValue(pReceiptObj, JsonNode.class);
			// A null result or a missing node is treated as no receipt and ends the build with
			// null.
			if (receiptNode == null || receiptNode.isMissingNode()) return null;
			// an aborted payment is reported without validating the receipt
			if (!pAbort) {
				JsonNode productNode;
				JsonNode orderNode;
				// A null or google app type reads productId and purchaseToken, while samsung reads
				// mItemId and mPurchaseId. Any other type leaves both nodes null, so the check
				// below returns null unless pAbort is set.
				if (pAppType == null || "google".equals(pAppType)) {
					productNode = receiptNode.path("productId");
					orderNode = receiptNode.path("purchaseToken");
				} else if ("samsung".equals(pAppType)) {
					productNode = receiptNode.path("mItemId");
					orderNode = receiptNode.path("mPurchaseId");
				} else {
					productNode = null;
					orderNode = null;
				}
				
				// path gives a missing node for an absent field, so this rejects a receipt in
				// which either field is absent or has empty text. Example: {"productId":"x"} with
				// no purchaseToken returns null.
				if (productNode == null ||
		                orderNode == null ||
		                productNode.isMissingNode() ||
		                productNode.asText().isEmpty() ||
		                orderNode.isMissingNode() ||
		                orderNode.asText().isEmpty()) {
					return null;
				}
			}
		} catch (Throwable e) {
			// pLog only controls printing. Any Throwable, including a parse error, yields null
			// either way.
			if (pLog) e.printStackTrace();
			return null;
		}

		request.put("fn", "dating_app_payment_report");
		param.put("project", pProject);
		// The type is the constant otp, the same value openPaymentProcess writes.
		param.put("type", "otp");
		param.put("api_key", pToken);
		param.put("persistID", pPersistId);
		// payment_method is sent only for a non-empty app type. A null type, which the check above
		// treated as google, therefore sends no method.
		if (pAppType != null && pAppType.length() > 0) param.put("payment_method", pAppType);
		// A payment id of 0 or above is sent, so 0 is included. openPaymentProcess needs 1 or
		// above for the same key.
		if (pPaymentId >= 0) param.put("paymentID", pPaymentId);
		// The parsed tree is sent rather than the raw string, so the receipt goes out as nested
		// JSON and not as one escaped string value.
		param.set("receipt", receiptNode);
		// abort appears only when true, so a normal report has no abort key at all.
		if (pAbort) param.put("abort", pAbort);
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build setAdjustToken request
	 */
	public ObjectNode setAdjustToken(String pToken, String pProject, String pAdjustToken, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pAdjustToken == null || pAdjustToken.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_set_adjust_token");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("token", pAdjustToken);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build setImageAvatar request
	 */
	public ObjectNode setImageAvatar(String pToken, String pProject, int pId, long pPersistId, int pBuildNumber) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pId < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_set_image_avatar");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("id", pId);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuildNumber > 0) param.put("build", pBuildNumber);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build setImageHidden request
	 */
	public ObjectNode setImageHidden(String pToken, String pProject, int pId, long pPersistId, int pBuildNumber) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pId < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_set_image_hidden");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("id", pId);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuildNumber > 0) param.put("build", pBuildNumber);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build startPayment request
	 */
	public ObjectNode startPayment(String pToken, String pProject, String pPaymentMethod, int pProductId, String pRedirect, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pPaymentMethod == null || pPaymentMethod.isEmpty() || pProductId < 1) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_start_payment");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("type", pPaymentMethod);
		param.put("productID", pProductId);
		if (pRedirect != null && !pRedirect.isEmpty()) param.put("client", pRedirect);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build unlockProfile request
	 */
	public ObjectNode unlockProfile(String pToken, String pProject, String pUnlockProfileSlug, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pUnlockProfileSlug == null || pUnlockProfileSlug.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_unlock_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("slug", pUnlockProfileSlug);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build updatePasswordProfile request
	 */
	public ObjectNode updatePasswordProfile(String pToken, String pProject, String pPassword, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty() || pPassword == null || pPassword.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_update_password_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("password", pPassword);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build updateProfile request
	 */
	public ObjectNode updateProfile(String pToken, String pProject, int pGender, String pDob, String pSlogan, String pDescription, String pZipCode, String pCity, String pGooglePlaceId, String pLatLon, String pCountry, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_update_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		// Only 0 and 1 are written, so any other gender leaves the stored one unchanged on the
		// request side.
		if (pGender == 0 || pGender == 1) param.put("gender", pGender);
		if (pDob != null && !pDob.isEmpty()) param.put("dob", pDob);
		if (pSlogan != null && !pSlogan.isEmpty()) param.put("slogan", pSlogan);
		if (pDescription != null && !pDescription.isEmpty()) param.put("description", pDescription);
		// The location fields are all or nothing. They are written only when the city is
		// non-empty, the country has at least two characters and the lat/lon is non-empty.
		// Example: city and country set but pLatLon null drops all five location keys.
		if (pCity != null && !pCity.isEmpty() && pCountry != null && pCountry.length() >= 2 && pLatLon != null && !pLatLon.isEmpty()) {
			// Replacing null with an empty string makes zip_code and google_place_id appear as
			// empty strings rather than JSON nulls.
			if (pZipCode == null) pZipCode = "";
			if (pGooglePlaceId == null) pGooglePlaceId = "";
			param.put("country", pCountry);
			param.put("city", pCity);
			param.put("zip_code", pZipCode);
			param.put("google_place_id", pGooglePlaceId);
			// The single pLatLon value goes under reg_latlon. This builder has no separate
			// last_latlon key.
			param.put("reg_latlon", pLatLon);
		}
		
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build updateProfileLocation request
	 */
	public ObjectNode updateProfileLocation(String pToken, String pProject, double pLatitude, double pLongitude, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_update_profile_location");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("latitude", pLatitude);
		param.put("longitude", pLongitude);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}
	
	/*
	 * Build updateSettingsProfile request
	 */
	public ObjectNode updateSettingsProfile(String pToken, String pProject, boolean pAuto, boolean pRadar, int pSearchGender, int pSearchIntention, int pAgeFrom, int pAgeTo, boolean pNotificationDaily, boolean pNotificationMessage, boolean pNotificationBookmark, boolean pNotificationVisit, long pPersistId, int pBuild) {
		if (pToken == null || pToken.isEmpty() || pProject == null || pProject.isEmpty()) return null;
		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode request = mapper.createObjectNode();
		ObjectNode param = mapper.createObjectNode();
		
		request.put("fn", "dating_proxy_update_settings_profile");
		param.put("api_key", pToken);
		param.put("project", pProject);
		param.put("auto_unlock_images", pAuto);
		param.put("search_radar", pRadar);
		if (pSearchGender >= 0 && pSearchGender <= 2) param.put("search_gender", pSearchGender);
		// Search intention accepts 0 to 8 here, wider than the -1 to 5 accepted by
		// getSearchPreferences, and -1 is left out rather than sent.
		if (pSearchIntention >= 0 && pSearchIntention <= 8) param.put("search_intention", pSearchIntention);
		if (pAgeFrom >= 18 && pAgeFrom <= 99) param.put("search_age_from", pAgeFrom);
		if (pAgeTo >= 18 && pAgeTo <= 99) param.put("search_age_to", pAgeTo);
		param.put("notification_email_daily", pNotificationDaily);
		param.put("notification_email_message", pNotificationMessage);
		param.put("notification_email_bookmark", pNotificationBookmark);
		param.put("notification_email_visit", pNotificationVisit);
		if (pPersistId > 0) {
			param.put("persistID", pPersistId);
		}
		
		if (pBuild > 0) param.put("build", pBuild);
		request.set("param", param);
		return request;
	}

    /**
     * pTimestamp is sent under pageID. The guard rejects only a null project name, a negative
     * timestamp or a null or empty apiKeyToBe, so an empty project name passes.
     */
    public ObjectNode openSession(String pProjectName, long pTimestamp, String apiKeyToBe, String apiKeyActual, long pPersistId, String pOS, String countryCode, String appVersion, String prepareName, String tmpUUID, JsonNode clientAdvertisementRequest, boolean doPreparation) {
        if (pProjectName == null || pTimestamp < 0 || apiKeyToBe == null || apiKeyToBe.isEmpty()) return null;
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode request = mapper.createObjectNode();
        ObjectNode param = mapper.createObjectNode();
        request.put("fn", "dating_open_session");
        param.put("project", pProjectName);
        param.put("pageID", pTimestamp);
        // When apiKeyActual is non-null, unique_hash carries apiKeyActual and new_unique_hash
        // carries apiKeyToBe. Otherwise apiKeyToBe alone goes under unique_hash. Both values reach
        // the request only when the caller passes both.
        if (apiKeyActual != null) {
            param.put("unique_hash", apiKeyActual);
            param.put("new_unique_hash", apiKeyToBe);
        } else {
            param.put("unique_hash", apiKeyToBe);
        }
        if (pPersistId > 0) {
            param.put("persistID", pPersistId);
        }
        if (this.imsi != null) {
            param.put("imsi", this.imsi);
        }
        if (countryCode != null && countryCode.length() == 2) {
            // Only two-character codes are sent. They are uppercased with the US locale so the
            // result does not depend on the default locale, and GB then becomes UK. Example: "gb"
            // gives "UK", "de" gives "DE", and "deu" is left out.
            param.put("country_code", countryCode.toUpperCase(Locale.US).replace("GB", "UK"));
        }
        if (pOS != null) {
            param.put("device", pOS);
        }
        if (appVersion != null) {
            // Here build is the appVersion string rather than an int. It is written whenever it is
            // non-null, even when empty.
            param.put("build", appVersion);
        }
        if (prepareName != null) {
            param.put("publisher_switch", prepareName);
        }
        if (tmpUUID != null) {
            param.put("publisher_referer", tmpUUID);
        }
        if (clientAdvertisementRequest != null) {
            // The advertisement node is attached as the same object, so later changes by the
            // caller show in the request.
            param.set("publisher_request", clientAdvertisementRequest);
        }
        if (doPreparation) {
            // runtime_update is written only when true, so false and absent look the same to the
            // receiver.
            param.put("runtime_update", doPreparation);
        }
        request.set("param", param);
        return request;
    }

    public ObjectNode openPaymentProcess(String pProjectName, int pProductId, String pToken, String pRedirect, int pPaymentId, boolean pSubmitted, boolean pSandbox, String pClientRequest, long pPersistId, int pBuild) {
        // Requires a positive pPersistId and pProductId, so persistID and productID are always
        // written.
        if (pProjectName == null || pProjectName.isEmpty() || pPersistId <= 0 || pProductId <= 0 || pToken == null || pToken.isEmpty())
            return null;
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode request = mapper.createObjectNode();
        ObjectNode param = mapper.createObjectNode();
        request.put("fn", "dating_open_payment_process");
        param.put("project", pProjectName);
        param.put("type", "otp");
        // The guard has already made the product id positive, so this key is written on every
        // call.
        param.put("productID", pProductId);
        param.put("api_key", pToken);
        // Any non-null redirect is written, even an empty one, whereas startPayment also skips
        // empty redirects.
        if (pRedirect != null) param.put("client", pRedirect);
        param.put("persistID", pPersistId);
        // paymentID needs 1 or more here, so 0 is left out; reportAppPayment sends 0.
        if (pPaymentId >= 1) param.put("paymentID", pPaymentId);
        // submitted is written on every call, while sandbox below appears only when true.
        param.put("submitted", pSubmitted);
        if (pSandbox) param.put("sandbox", pSandbox);
        // pClientRequest goes under return_url, not client; client holds pRedirect.
        if (pClientRequest != null && !pClientRequest.isEmpty())
            param.put("return_url", pClientRequest);
        if (pBuild > 0) param.put("build", pBuild);
        request.set("param", param);
        return request;
    }

    /**
     * The key and project must be non-empty, and apiKeyActual is sent as api_key. The fields match
     * getEyecatcher apart from the function name and the name of the build argument.
     */
    public ObjectNode createEyecatcher(String apiKeyActual, String pProjectName, long pPersistId, int pBuildNumber) {
        if (apiKeyActual == null || apiKeyActual.isEmpty() || pProjectName == null || pProjectName.isEmpty())
            return null;
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode request = mapper.createObjectNode();
        ObjectNode param = mapper.createObjectNode();
        request.put("fn", "dating_proxy_create_eyecatcher");
        param.put("api_key", apiKeyActual);
        param.put("project", pProjectName);
        if (pPersistId > 0) {
            param.put("persistID", pPersistId);
        }
        if (pBuildNumber > 0) param.put("build", pBuildNumber);
        request.set("param", param);
        return request;
    }
}
