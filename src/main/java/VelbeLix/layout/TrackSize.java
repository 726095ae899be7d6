package VelbeLix.layout;

import VelbeLix.operators.Layoutable;

public class TrackSize implements Layoutable {
    /**
     * Column extent; GridLayout2 keeps the hAlign code in alignment and the column's pixel width
     * in width.
     */
    public int
    alignment = 0,
    width = 0;
    
    public TrackSize() {}
}
