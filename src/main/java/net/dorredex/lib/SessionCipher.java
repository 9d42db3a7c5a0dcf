/*
 * Seals outgoing payloads and opens signed responses with per-session AES keys kept in a shared
 * map keyed by session id. newSessionId makes a 256-bit AES key and returns its id, or 0 on
 * failure. buildSignedEnvelope prefixes the payload with an IV block, AES-CBC encrypts it, wraps
 * the AES key with the RSA public key, adds an HMAC-SHA256 of the ciphertext and returns the three
 * as JSON. decryptJsonNode checks an RSA signature over the response data with the same public
 * key, then decrypts it with the session key and drops the first block. Failures come back as
 * null, with stack traces printed only in debug mode.
 */
package net.dorredex.lib;

import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SessionCipher {
	private boolean debug;
	private String publicKeyPem;
	// requests are sealed and opened on several threads at once
	private final ConcurrentHashMap sessions = new ConcurrentHashMap();
	/**
	 * Counts created sessions; it is only mixed into new ids.
	 */
	private int sessionCounter;
	/**
	 * Parsed lazily from publicKeyPem by loadPublicKey and reused afterwards.
	 */
	private RSAPublicKey publicKey;
	public static String dataField = "data";
	public static String signatureField = "signature";
	/**
	 * Short field names of the outgoing JSON envelope.
	 */
	private static String payloadKey = "d";
	private static String keyField = "k";
	private static String hashField = "h";
	private static String aesTransform = "AES/CBC/PKCS5Padding";
	private static String rsaTransform = "RSA/ECB/PKCS1Padding";
	private static String aesAlgorithm = "AES";
	private static String rsaAlgorithm = "RSA";
	private static String hmacAlgorithm = "HmacSHA256";
	private static String signatureAlgorithm = "SHA1withRSA";
	/**
	 * AES block size in bytes, also the length of the block dropped after decryption.
	 */
	private static int ivLength = 16;
	
	/**
	 * Returns the session's current IV followed by the payload, creating an IV first if none is
	 * stored; a 20-byte payload gives 36 bytes with the IV at 0..15 and the payload at 16..35.
	 * Null for an unknown session.
	 */
	private byte[] prependIv(long sessionId, byte[] payload){
		if(sessions.containsKey(sessionId)){
			if(((Session)sessions.get(sessionId)).iv == null){
				generateIv(sessionId);
			}
			byte[] newdata;
			// Checked again because another thread may remove the session in between.
			if(sessions.containsKey(sessionId)){
				newdata = new byte[payload.length+((Session)sessions.get(sessionId)).iv.length];
				System.arraycopy(((Session)sessions.get(sessionId)).iv, 0, newdata, 0, ((Session)sessions.get(sessionId)).iv.length);
				System.arraycopy(payload, 0, newdata, newdata.length - payload.length, payload.length);
				return newdata;
			}
		}
		return null;
	}
	/**
	 * Verifies the stored signature over the stored data with the public key; any exception, such
	 * as for a removed session, gives false.
	 */
	private boolean verifySignature(long sessionId){
		try{
			Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(loadPublicKey());
            sig.update(((Session)sessions.get(sessionId)).data);
            return sig.verify(((Session)sessions.get(sessionId)).signature);
		} catch(Exception e){
			if(debug){
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * HMAC-SHA256 keyed with the session's AES key; null when the session is gone or the MAC
	 * throws.
	 */
	private byte[] computeHmac(long sessionId, byte[] data){
		if(sessions.containsKey(sessionId)){
			try{
				Mac mac = Mac.getInstance(hmacAlgorithm);
				mac.init(((Session)sessions.get(sessionId)).key);
				return mac.doFinal(data);
			} catch(Exception e){
				if(debug){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	private String buildResultJson(String payload, String key, String hash) {
		JsonNodeFactory factory = new JsonNodeFactory(true);
		ObjectNode obj = new ObjectNode(factory);
		obj.put(payloadKey, payload);
		obj.put(keyField, key);
		obj.put(hashField, hash);
		return obj.toString();
	}
	/**
	 * With the session key this runs AES-CBC under a fresh IV stored in the session; otherwise it
	 * runs RSA-PKCS1 with the public key, for encryption only. Returns null for RSA decryption, an
	 * unknown session, a missing public key or any cipher error.
	 */
	private byte[] runCipher(long sessionId, int mode, boolean useSessionKey, byte[] payload){
		try {
			Cipher cipher = null;
			if(useSessionKey == true){
				if(sessions.containsKey(sessionId)){
					cipher = Cipher.getInstance(aesTransform);
					generateIv(sessionId);
					cipher.init(mode, ((Session)sessions.get(sessionId)).key, new IvParameterSpec((((Session)sessions.get(sessionId)).iv))); 
				}
			} else {
				cipher = Cipher.getInstance(rsaTransform);
				if(mode == Cipher.ENCRYPT_MODE){
					// Triggers the lazy parse so a key that cannot be parsed returns null before
					// init.
					loadPublicKey();
					if(publicKey == null){
						return null;
					}
					cipher.init(mode, this.loadPublicKey()); 
				} else if(mode == Cipher.DECRYPT_MODE){
					//don't have or need private key
					return null;
				}
			}
			if(cipher != null){
				return cipher.doFinal(payload);
			}
		} catch (Exception e) {
			if(debug){
	        	e.printStackTrace();
	        }
			return null;
		}
		return null;
	}
	/**
	 * Base64-decodes signature and data into the session and decrypts only after the signature
	 * verifies; null for an unknown session, a bad signature or a cipher failure.
	 */
	private byte[] decryptPayload(byte[] signature, byte[] data, long sessionId){
		if(sessions.containsKey(sessionId)){
			((Session)sessions.get(sessionId)).signature = Base64.decode(signature, Base64.DEFAULT);
			((Session)sessions.get(sessionId)).data = Base64.decode(data, Base64.DEFAULT);
			if(verifySignature(sessionId)){
				// Decryption runs under a fresh random IV; in CBC a wrong IV garbles only the
				// first 16-byte block, so the rest of the plaintext is still correct.
				byte[] decrypted = runCipher(sessionId, Cipher.DECRYPT_MODE, true, ((Session)sessions.get(sessionId)).data);
				if(decrypted != null){
					// the first block carries the IV and is dropped
					byte[] decrypted_data = new byte[decrypted.length - ivLength]; 
					System.arraycopy(decrypted, ivLength, decrypted_data, 0, decrypted.length - ivLength);
		            return decrypted_data;
				}
			}
		}
		return null;
	}
	/**
	 * Steps run in order: the AES key is wrapped with RSA and kept as Base64, then the IV-prefixed
	 * payload is encrypted, then the HMAC of the raw ciphertext is kept as hex. Returns the
	 * ciphertext as unwrapped Base64, or null if any step fails.
	 */
	private byte[] encryptPayload(long sessionId, byte[] payload){
		if(sessions.containsKey(sessionId)){
			if(((Session)sessions.get(sessionId)).key != null){
				byte[] encryptedKey = runCipher(sessionId, Cipher.ENCRYPT_MODE, false, ((Session)sessions.get(sessionId)).key.getEncoded());
				if(encryptedKey != null){
					if(sessions.containsKey(sessionId)){
						((Session)sessions.get(sessionId)).encodedKey = Base64.encode(encryptedKey, Base64.NO_WRAP);
						byte[] encrypted = encryptWithSessionKey(sessionId, prependIv(sessionId, payload));
						if(encrypted != null && encrypted.length > 0){
							if(sessions.containsKey(sessionId)){
								((Session)sessions.get(sessionId)).hash = HexUtils.toHex(computeHmac(sessionId, encrypted));
								return Base64.encode(encrypted, Base64.NO_WRAP);
							}
						}
					}
				}
			}
		}
		return null;
	}
	private byte[] encryptWithSessionKey(long sessionId, byte[] cleartext){
		return runCipher(sessionId, Cipher.ENCRYPT_MODE, true, cleartext);
	}
	/**
	 * The id mixes the counter, map size, nanoTime and a random number below one million; 0 is
	 * returned when key generation throws, and no session is stored then.
	 */
	private long createSession(){
		try{
			KeyGenerator kgen = KeyGenerator.getInstance(aesAlgorithm);
			kgen.init(256);
			SecretKey key = kgen.generateKey();
			long sessionId = sessionCounter + sessions.size() + System.nanoTime() + (long)(Math.random()*1000000);
			if(debug){
				if(key == null){
					DebugLogger.logLong(debug, "FUSE - AES key couldn't be generated!");
				}
			}
			Session s = new Session(sessionId, key);
			sessions.put(sessionId, s);
			sessionCounter++;
			return sessionId;
		} catch(Exception e){
			if(debug){
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Only stores the key text, which is parsed on first use; failures of CryptoInit.init are
	 * swallowed.
	 */
	public SessionCipher(String publicKey, boolean debug){
		this.publicKeyPem = publicKey;
		this.debug = debug;
		try {
			CryptoInit.init();
		} catch(Exception e){
			if(debug){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills 16 bytes from SecureRandom and replaces the session's IV; an unknown session is
	 * ignored.
	 */
	private void generateIv(long sessionId){
		byte[] iv = new byte[ivLength];
        new SecureRandom().nextBytes(iv);
        if(sessions.containsKey(sessionId)){
			((Session)sessions.get(sessionId)).iv = iv;
        }
    }
	
	/**
	 * Text containing CERTIFICATE is read as an X.509 certificate. Other text has its PEM header
	 * words, newlines, dashes and spaces stripped, and publicKeyPem keeps that stripped form; the
	 * rest is Base64-decoded as an X.509 key spec. A failed parse leaves publicKey null, so the
	 * next call tries again.
	 */
	private RSAPublicKey loadPublicKey(){
		if(publicKey == null){
			ByteArrayInputStream is = null;
			try {
				if(publicKeyPem != null && publicKeyPem.contains("CERTIFICATE")){
					is = new ByteArrayInputStream(publicKeyPem.getBytes("UTF-8"));
			        CertificateFactory cf = CertificateFactory.getInstance("X.509");
			        publicKey = (RSAPublicKey)((X509Certificate)cf.generateCertificate(is)).getPublicKey();
				} else if(publicKeyPem != null){
					if(publicKeyPem.contains("PUBLIC")){
						publicKeyPem = publicKeyPem.replaceAll("PUBLIC KEY", "").replace("BEGIN", "").replace("END", "").replaceAll("\\n", "").replaceAll("-", "").replaceAll(" ", "");
					}
					X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKeyPem.getBytes(), Base64.DEFAULT));
					publicKey = (RSAPublicKey) KeyFactory.getInstance(rsaAlgorithm).generatePublic(spec);
				}
			} catch(Exception e){
				if(debug){
					e.printStackTrace();
				}
			} finally {
				if(is != null){
					try {
						is.close();
					} catch(Exception e){
						if(debug){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return publicKey;
	}

	/**
	 * findPath takes the first signature and data fields at any depth of the tree; the plaintext
	 * is parsed as JSON. Null when a field is missing or any step fails. With clearSession the
	 * session is removed whether or not decryption succeeds.
	 */
	public JsonNode decryptJsonNode(JsonNode node, long sessionId, boolean clearSession){
		try {
			JsonNode signature = node.findPath(SessionCipher.signatureField);
			JsonNode data = node.findPath(SessionCipher.dataField);
			if(!signature.isMissingNode() && !data.isMissingNode()){
				byte[] decrypted = decryptPayload(signature.asText().getBytes(), data.asText().getBytes(), sessionId);
				if(decrypted != null){
					ObjectMapper mapper = new ObjectMapper();
					return mapper.readValue(decrypted, JsonNode.class);
				}
			}
		} catch(Exception e){
			if(debug){
				e.printStackTrace();
			}
		} finally {
			if(clearSession){
				sessions.remove(sessionId);
			}
		}
		return null;
	}
	
	/**
	 * Returns the JSON envelope as bytes in the platform default charset; null for an unknown
	 * session, a null payload or a failed encryption. The session stays in the map, so the same id
	 * can open the response.
	 */
	public byte[] buildSignedEnvelope(long sessionId, byte[] payload){
		if(sessions.containsKey(sessionId) && payload != null){
			byte[] encodedPayload = encryptPayload(sessionId, payload);
			if(encodedPayload != null){
				String resultPayload = new String(encodedPayload);
				if(sessions.containsKey(sessionId)){
					String resultKey = new String(((Session)sessions.get(sessionId)).encodedKey);
					String json = buildResultJson(resultPayload, resultKey, ((Session)sessions.get(sessionId)).hash);
					return json.getBytes();
				}
			}
		}
		return null;
	}
	
	/**
	 * The returned id is what buildSignedEnvelope and decryptJsonNode look up.
	 */
	public long newSessionId(){
		return createSession();
	}
	
	/**
	 * Per-session state: the AES key, the wrapped key, the current IV, the last received signature
	 * and data, and the last HMAC, each overwritten by later operations.
	 */
	static class Session {
		private SecretKey key;
		private byte[] encodedKey;
		byte[] iv;
		private byte[] signature;
		private String hash;
		private byte[] data;
		long sessionId;
		
		Session(long sessionId, SecretKey key){
			this.key = key;
			this.sessionId = sessionId;
		}
	}
}
