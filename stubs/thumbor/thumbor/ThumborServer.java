// Stand-in for the Thumbor image server the app builds every image address on
// (AppUtils.buildThumborUrl, https://thumbor.example/unsafe/), which can't be had here: a small
// working replacement on the JDK's HTTPS server. It answers GET /unsafe/<W>x<H>/[filters:.../]<image
// url>: it loads the image from its address (the backend replacement's media), scales and crops it
// to WxH (0 keeps that side by the aspect; no_upscale() keeps a smaller image as it is), applies the
// filters buildThumborUrl writes (blur, brightness, contrast, saturation, quality, format) with the
// JDK's image classes and returns the picture. It speaks HTTPS with a certificate for thumbor.example
// made at its first start; the host's part points that name at this machine and trusts certificate().
package thumbor;

import backend.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x509.GeneralName;

/**
 * Use: {@code ThumborServer t = new ThumborServer(); t.start(); ... t.stop();}. It listens where the
 * name {@link #HOST} and port 443 lead (the host's hosts file names it); the host trusts
 * {@link #certificate()} for HTTPS.
 */
public final class ThumborServer {
    public static final String HOST = "thumbor.example";
    /** WxH, the filters and the image's own address. */
    private static final Pattern REQUEST = Pattern.compile("/unsafe/(\\d+)x(\\d+)/(?:filters:([^/]*)/)?(.+)");
    private static final Pattern FILTER = Pattern.compile("(\\w+)\\(([^)]*)\\)");
    private static final char[] PASSWORD = "thumbor-stand-in".toCharArray();
    private static KeyStore keys;

    private HttpsServer https;
    private ExecutorService pool;
    private HttpClient loader;

    /** Starts on port 443 of the address the name leads to. */
    public synchronized void start() throws Exception {
        if (https != null) return;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys(), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "thumbor-https");
            t.setDaemon(true);
            return t;
        });
        // an image address may be this server's own (a picture already filtered here)
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys());
        SSLContext trust = SSLContext.getInstance("TLS");
        trust.init(null, tmf.getTrustManagers(), null);
        loader = HttpClient.newBuilder().sslContext(trust).executor(pool).build();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(pool);
        https.createContext("/unsafe/", this::handle);
        https.start();
    }

    public synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        pool.shutdownNow();
        https = null;
    }

    /** The server's certificate, which the host trusts as a device with it installed. */
    public static Certificate certificate() throws Exception {
        return keys().getCertificate("trusted");
    }

    /** A key pair and a self-signed certificate for thumbor.example, made once per process. */
    private static synchronized KeyStore keys() throws Exception {
        if (keys == null) {
            keys = BackendServer.selfSigned(HOST, new GeneralName(GeneralName.dNSName, HOST), PASSWORD);
        }
        return keys;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            Matcher request = REQUEST.matcher(ex.getRequestURI().getRawPath());
            if (!"GET".equals(ex.getRequestMethod()) || !request.matches()) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            String url = request.group(4) + (query == null ? "" : "?" + query);
            HttpResponse<byte[]> source = loader.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
            BufferedImage image = source.statusCode() == 200 ? ImageIO.read(new ByteArrayInputStream(source.body())) : null;
            if (image == null) {
                ex.sendResponseHeaders(source.statusCode() == 200 ? 400 : 404, -1);
                return;
            }
            String filters = request.group(3) == null ? "" : request.group(3);
            String format = "jpeg";
            int quality = 80;
            image = resize(image, Integer.parseInt(request.group(1)), Integer.parseInt(request.group(2)), filters.contains("no_upscale()"));
            for (Matcher f = FILTER.matcher(filters); f.find(); ) {
                String[] args = f.group(2).split(",");
                switch (f.group(1)) {
                    case "blur":
                        int radius = Integer.parseInt(args[0].trim());
                        image = blur(image, radius, args.length > 1 ? Double.parseDouble(args[1].trim()) : radius);
                        break;
                    case "brightness":
                        image = brightness(image, Double.parseDouble(args[0]));
                        break;
                    case "contrast":
                        image = contrast(image, Double.parseDouble(args[0]));
                        break;
                    case "saturation":
                        image = saturation(image, Double.parseDouble(args[0]));
                        break;
                    case "quality":
                        quality = Integer.parseInt(args[0].trim());
                        break;
                    case "format":
                        format = args[0].trim();
                        break;
                    default:
                        break;
                }
            }
            byte[] body = encode(image, format, quality);
            ex.getResponseHeaders().set("Content-Type", "image/" + format);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * Scales the image to cover width x height and cuts the middle of it (a side of 0 follows the
     * other by the aspect, 0x0 keeps the size); with noUpscale a smaller image stays as it is.
     */
    static BufferedImage resize(BufferedImage image, int width, int height, boolean noUpscale) {
        int w = image.getWidth(), h = image.getHeight();
        if (width == 0 && height == 0) {
            width = w;
            height = h;
        } else if (width == 0) {
            width = (int) Math.round(w * (double) height / h);
        } else if (height == 0) {
            height = (int) Math.round(h * (double) width / w);
        }
        double scale = Math.max(width / (double) w, height / (double) h);
        if (noUpscale && scale > 1) {
            width = w;
            height = h;
            scale = 1;
        }
        int sw = (int) Math.round(w * scale), sh = (int) Math.round(h * scale);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, (width - sw) / 2, (height - sh) / 2, sw, sh, null);
        g.dispose();
        return out;
    }

    /** A Gaussian blur of the radius (the kernel's half width) and sigma, rows then columns, edges held. */
    static BufferedImage blur(BufferedImage image, int radius, double sigma) {
        if (radius < 1) return image;
        double[] kernel = new double[2 * radius + 1];
        double sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rows[y * w + x] = weigh(pixels, kernel, radius, y * w, 1, x, w);
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = weigh(rows, kernel, radius, x, w, y, h);
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, pixels, 0, w);
        return out;
    }

    /** The kernel's weighted sum around pixel i of a line (start, step, length) of RGB pixels. */
    private static int weigh(int[] pixels, double[] kernel, int radius, int start, int step, int i, int length) {
        double r = 0, g = 0, b = 0;
        for (int k = -radius; k <= radius; k++) {
            int c = pixels[start + step * Math.min(Math.max(i + k, 0), length - 1)];
            double weight = kernel[k + radius];
            r += weight * ((c >> 16) & 0xff);
            g += weight * ((c >> 8) & 0xff);
            b += weight * (c & 0xff);
        }
        return ((int) Math.round(r) << 16) | ((int) Math.round(g) << 8) | (int) Math.round(b);
    }

    /** brightness(amount): each channel moves by amount percent of the full range. */
    static BufferedImage brightness(BufferedImage image, double amount) {
        return map(image, c -> c + amount * 2.55);
    }

    /** contrast(amount), -100 to 100: the channels move away from (or towards) the middle grey. */
    static BufferedImage contrast(BufferedImage image, double amount) {
        double c = amount * 2.55, factor = 259 * (c + 255) / (255 * (259 - c));
        return map(image, v -> factor * (v - 128) + 128);
    }

    /** saturation(factor): 0 grey, 1 as it is, more than 1 more colourful. */
    static BufferedImage saturation(BufferedImage image, double factor) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
            double grey = 0.299 * r + 0.587 * g + 0.114 * b;
            pixels[i] = (clamp(grey + factor * (r - grey)) << 16) | (clamp(grey + factor * (g - grey)) << 8) | clamp(grey + factor * (b - grey));
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, pixels, 0, w);
        return out;
    }

    /** Each channel of each pixel through the function. */
    private static BufferedImage map(BufferedImage image, java.util.function.DoubleUnaryOperator channel) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) table[v] = clamp(channel.applyAsDouble(v));
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (table[(c >> 16) & 0xff] << 16) | (table[(c >> 8) & 0xff] << 8) | table[c & 0xff];
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, pixels, 0, w);
        return out;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    /** The picture in the format (jpeg at the quality, 1 to 100). */
    private static byte[] encode(BufferedImage image, String format, int quality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }
}
