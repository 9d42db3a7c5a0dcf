package referrer;

/**
 * The install referrer the app got from a store, in one shape for all stores. The type tells the
 * store: 0 Google Play, 1 Galaxy Store (Samsung), 2 AppGallery (Huawei). AnalyticsService keeps
 * the best of several (setPublisherRef) and AppConfigService sends its fields as publisher data
 * with dating_open_session. Times are seconds; a store that does not report one gives 0.
 */
public class ReferrerInfo
{
	public static final int TYPE_GOOGLE = 0;
	public static final int TYPE_SAMSUNG = 1;
	public static final int TYPE_HUAWEI = 2;

	private final int type;
	private final String installReferrer;
	private final long referrerClickTimestampSeconds;
	private final long installBeginTimestampSeconds;
	private final long referrerClickTimestampServerSeconds;
	private final long installBeginTimestampServerSeconds;
	private final boolean googlePlayInstantParam;
	private final String installVersion;
	private final String grsCountryCode = null;
	private final String installChannel = null;
	private long downloadTime;

	public ReferrerInfo(com.android.installreferrer.api.ReferrerDetails details)
	{
		this.type = TYPE_GOOGLE;
		this.installReferrer = details.getInstallReferrer();
		this.referrerClickTimestampSeconds = details.getReferrerClickTimestampSeconds();
		this.installBeginTimestampSeconds = details.getInstallBeginTimestampSeconds();
		this.referrerClickTimestampServerSeconds = details.getReferrerClickTimestampServerSeconds();
		this.installBeginTimestampServerSeconds = details.getInstallBeginTimestampServerSeconds();
		this.googlePlayInstantParam = details.getGooglePlayInstantParam();
		this.installVersion = details.getInstallVersion();
	}

	public ReferrerInfo(com.samsung.android.sdk.sinstallreferrer.api.ReferrerDetails details)
	{
		this.type = TYPE_SAMSUNG;
		this.installReferrer = details.getInstallReferrer();
		this.referrerClickTimestampSeconds = details.getReferrerClickTimestampSeconds();
		this.installBeginTimestampSeconds = details.getInstallBeginTimestampSeconds();
		this.referrerClickTimestampServerSeconds = 0L;
		this.installBeginTimestampServerSeconds = 0L;
		this.googlePlayInstantParam = false;
		this.installVersion = null;
	}

	/**
	 * AppGallery reports milliseconds; they are kept as seconds like the other stores'.
	 */
	public ReferrerInfo(com.huawei.hms.ads.installreferrer.api.ReferrerDetails details)
	{
		this.type = TYPE_HUAWEI;
		this.installReferrer = details.getInstallReferrer();
		this.referrerClickTimestampSeconds = details.getReferrerClickTimestampMillisecond() / 1000L;
		this.installBeginTimestampSeconds = details.getInstallBeginTimestampMillisecond() / 1000L;
		this.referrerClickTimestampServerSeconds = 0L;
		this.installBeginTimestampServerSeconds = 0L;
		this.googlePlayInstantParam = false;
		this.installVersion = null;
	}

	public int getType()
	{
		return type;
	}

	public String getInstallReferrer()
	{
		return installReferrer;
	}

	/** The raw referrer string (AnalyticsService decodes it to judge organic installs). */
	public String getReferrer()
	{
		return installReferrer;
	}

	/** The referrer as the value that is sent; empty means there is nothing to send. */
	public String getValue()
	{
		return installReferrer;
	}

	public String getVersion()
	{
		return installVersion;
	}

	public String getInstallVersion()
	{
		return installVersion;
	}

	public boolean getGooglePlayInstantParam()
	{
		return googlePlayInstantParam;
	}

	public long getReferrerClickTimestampSeconds()
	{
		return referrerClickTimestampSeconds;
	}

	public long getInstallBeginTimestampSeconds()
	{
		return installBeginTimestampSeconds;
	}

	public long getReferrerClickTimestampServerSeconds()
	{
		return referrerClickTimestampServerSeconds;
	}

	public long getInstallBeginTimestampServerSeconds()
	{
		return installBeginTimestampServerSeconds;
	}

	/** AppGallery's country (GRS); none of the stores' details carry it here, so it stays null. */
	public String getGrsCountryCode()
	{
		return grsCountryCode;
	}

	/** AppGallery's install channel; none of the stores' details carry it here, so it stays null. */
	public String getInstallChannel()
	{
		return installChannel;
	}

	public void setDownloadTime(long downloadTime)
	{
		this.downloadTime = downloadTime;
	}
}
