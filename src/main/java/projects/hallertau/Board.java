/*
 * Builds a game board from nested grids: a six-by-four grid with deck tiles in its outer columns
 * and resource tiles in the middle. Each tile is itself a grid holding a title, worker placement
 * spots and, for decks, an image area, with GridHelper sizing every grid and placing the listed
 * nodes.
 */
package projects.hallertau;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class Board extends GridPane {

    public Board() {

        DeckTile deck0, deck1, deck2, deck3;
        deck0 = new DeckTile();
        deck1 = new DeckTile();
        deck2 = new DeckTile();
        deck3 = new DeckTile();

        GridHelper.size(this, 6, 4);
        // Arguments read as four rows of six: deck0 and deck1 fill the first column and deck2 and
        // deck3 the last, each named in two rows, with sixteen resource tiles between.
        GridHelper.layout(this,
            deck0     , r()       , r()       , r()       , r()       , deck2,
            deck0     , r()       , r()       , r()       , r()       , deck2,
            deck1     , r()       , r()       , r()       , r()       , deck3,
            deck1     , r()       , r()       , r()       , r()       , deck3
        );
    }

    /**
     * Each call makes a new node, since a JavaFX node can sit in only one parent at a time.
     */
    private ResourceTile r() {return new ResourceTile(); }
    private WorkerPlacementLocation w() { return new WorkerPlacementLocation();}


    private class ResourceTile extends GridPane{


        public ResourceTile() {

            TitleText title = new TitleText();

            GridHelper.size(this, 3, 4);
            // The title fills the top row; six worker spots form a stepped triangle of three, two
            // and one, with null in the cells that get no spot.
            GridHelper.layout(this,
                title, title, title,
                w()  , w() , w() ,
                w() , w() , null ,
                w(), null, null
            );

        }



    }

    private class DeckTile extends GridPane{

        public DeckTile(){

            DeckImage deck = new DeckImage();
            TitleText title = new TitleText();

            GridHelper.size(this, 2, 4);
            // Image across the top row, title across the second, and three worker spots below.
            GridHelper.layout(this,
                deck, deck,
                title , title,
                w()   , w(),
                w(), null
            );

        }
    }


    private class DeckImage extends GridPane {
    }

    private class TitleText extends HBox {

        /**
         * Public so a caller can set the shown text; it starts empty.
         */
        public StringProperty title = new SimpleStringProperty("");

        public TitleText(){
            // Double-brace initializer: an anonymous Label subclass binds its text to title, so
            // the label follows every change.
            Label t = new Label() {{
                this.textProperty().bind(title);
            }};

            this.getChildren().setAll(
                new Label("@") ,
                t,
                new Label("@")
            );

            // The bound label takes the spare width between the two "@" labels.
            HBox.setHgrow(t, Priority.ALWAYS);
            t.setStyle("-fx-font-weight: bold;");

        }
    }

    private class WorkerPlacementLocation extends GridPane {
        public WorkerPlacementLocation(){
            // An inset of 4 on each side draws each spot as black with a margin around it.
            this.setStyle("-fx-background-insets: 4 4 4 4; -fx-background-color: black;");
        }
    }


}
