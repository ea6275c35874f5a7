/*
 * Stand-in for the host form platform: a control on a form, found by its key. A click is heard by
 * every plug-in registered for it, with the control as the event's source.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addClickListener(AbstractFormPlugin plugin) {
        clickListeners.add(plugin);
    }

    /**
     * The user clicks the control.
     */
    public void click() {
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : clickListeners) {
            plugin.click(event);
        }
    }
}
