/*
 * Opens a 320 by 240 window holding only an empty region whose border is drawn from a nine-patch
 * image loaded from the classpath.
 */
package miviRia.images;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderImage;
import javafx.scene.layout.BorderRepeat;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

/**
 * Shows a window drawn from a nine-patch image: the corners keep their size, the edges and the centre stretch.
 */
public class NinePatchTestApplication extends Application {
	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		Image image = new Image(NinePatchTestApplication.class.getResourceAsStream("/ninepatch.png"));
		BorderWidths slices = new BorderWidths(8);
		// The 8-pixel widths serve both as image slices and as border widths, so corners draw at
		// their pixel size; filled set to true also paints the centre slice.
		BorderImage ninePatch = new BorderImage(image, slices, Insets.EMPTY, slices, true, BorderRepeat.STRETCH, BorderRepeat.STRETCH);
		Region patch = new Region();
		patch.setBorder(new Border(ninePatch));
		stage.setTitle("Nine patch test");
		stage.setScene(new Scene(patch, 320, 240));
		stage.show();
	}
}
