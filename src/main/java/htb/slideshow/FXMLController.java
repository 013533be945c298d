/*
 * JavaFX FXML controller whose initialize callback does nothing, so no setup runs after loading.
 */
package htb.slideshow;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class FXMLController implements Initializable {

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
