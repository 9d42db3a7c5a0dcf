package images;

/**
 * Markers of the image URLs the app loads. URL_MARKER is the path segment of a URL that already
 * points at the image proxy (Thumbor, see AppUtils.getThumborUrl), as the notification banner
 * tells such URLs apart from plain media URLs.
 */
public final class ImageUrls
{
	public static final String URL_MARKER = "/unsafe/";

	private ImageUrls()
	{
	}
}
