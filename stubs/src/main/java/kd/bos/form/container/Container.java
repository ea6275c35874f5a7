/*
 * Stand-in for the host form platform: a control that holds the controls added to it at run time.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Map<String, Object>> controls = new ArrayList<>();

    public List<Map<String, Object>> getControls() {
        return controls;
    }

    public void addControls(List<Map<String, Object>> added) {
        controls.addAll(added);
    }
}
