package VelbeLix.layout;

import VelbeLix.operators.Layoutable;

public class TrackSize implements Layoutable {
    /**
     * Column extent; GridLayout2 keeps the hAlign code in width and the column's pixel width in
     * height.
     */
    public int
    width = 0,
    height = 0;
    
    public TrackSize() {}
}
