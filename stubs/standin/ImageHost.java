// Stand-in for an image host on the shared StandInServer: GET
// https://api.portal.example/images/<width>x<height>.png answers a PNG of that size in one solid
// colour, for the notification pictures that StyleNotification downloads.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The registered flag makes repeat register calls add no second route.
 */
public class ImageHost {
    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        StandInServer.route("api.portal.example", "/images/", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/images/".length());
                // For 64x32.png the split gives 64 and 32 as width and height.
                String[] size = name.replace(".png", "").split("x");
                BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
                int[] pixels = new int[image.getWidth() * image.getHeight()];
                Arrays.fill(pixels, 0x2196F3);
                image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                StandInServer.reply(exchange, 200, "image/png", png.toByteArray());
            }
        });
    }
}
