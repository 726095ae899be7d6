package VelbeLix.ui;

import VelbeLix.color.BasePanel;

import java.awt.Frame;

/**
 * The About panel of the publisher window. The picture it shows is not part of this source, so
 * the panel is blank.
 */
public class NoticePanel extends BasePanel {

    public NoticePanel(Frame owner) {
        super(owner);
    }

    protected void initData() {
        // Both fields are set before buildImage, so it starts from an empty picture.
        pixels = new int[0];
        pixelWidth = 0;
        buildImage();
    }
}
