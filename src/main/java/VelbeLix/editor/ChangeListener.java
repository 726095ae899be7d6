package VelbeLix.editor;

import java.util.EventListener;

/**
 * 定义一个允许侦听器获取通知的接口
 * 给定事件源的状态发生变化。
 *
 * @see       VelbeLix.editor.BoundsEvent
 */
public interface ChangeListener extends EventListener {
    //~ Methods ----------------------------------------------------------------------------------------------------------

    /**
     * 在事件源的状态改变时调用.
     *
     * @param  event 包含事件源状态信息的事件
     */
    void onBoundsChanged(BoundsEvent event);
}
