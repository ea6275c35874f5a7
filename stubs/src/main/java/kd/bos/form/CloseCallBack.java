/*
 * Stand-in for the host form platform: which plug-in hears of a child form's closing, and under
 * which action id.
 */
package kd.bos.form;

public class CloseCallBack {
    private final String pluginName;
    private final String actionId;

    public CloseCallBack(String pluginName, String actionId) {
        this.pluginName = pluginName;
        this.actionId = actionId;
    }
}
