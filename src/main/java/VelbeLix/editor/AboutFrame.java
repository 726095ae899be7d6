/*
 * Shows a fixed-size help window whose title and read-only text both start with the product name
 * followed by localized help strings; closing the window disposes the frame.
 */
package VelbeLix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import VelbeLix.color.AppInfo;
import VelbeLix.locale.LocaleStrings;

/**
 * 关于对话框.
 */
public class AboutFrame extends Frame {
    //~ 构造 -------------------------------------------------------------------------------------------------------------

    /**
     * 创建关于帧的新实例.
     *
     * @参数   c 背景颜色
     */
    public AboutFrame(Color c) {
        setTitle(AppInfo.getProductName() + LocaleStrings.getHelpTitle());
        setSize (500, 450);
        setBackground(c);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setLayout(new BorderLayout());

        // Four rows by 30 columns with a vertical scrollbar only (scrollbar constant 1); the
        // BorderLayout centre stretches it to fill the frame.
        TextArea _ta = new TextArea("", 4, 30, 1);

        _ta.setBackground(Color.white);
        _ta.append(AppInfo.getProductName() + LocaleStrings.getHelpText());
        _ta.setEditable(false);
        add(_ta, "Center");
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent windoweevent) {
                    dispose();
                }
            });
    }
}
