package miviRia.uihelpers;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

public class FXMLHelper {
	//the controller and the root node have to be created before loading the fxml.
	public static Node loadFXMLWithExistingController(String fxmlUrl, Object controller, Object root) {
		// The fxml path resolves relative to the controller's class.
		FXMLLoader page = new FXMLLoader(controller.getClass().getResource(fxmlUrl));
		page.setRoot(root);
		// Classes named in the fxml load through the root's class loader.
		page.setClassLoader(root.getClass().getClassLoader());
		//always hands out the given controller
		page.setControllerFactory(type -> controller);
		try {
			return page.<Node> load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
