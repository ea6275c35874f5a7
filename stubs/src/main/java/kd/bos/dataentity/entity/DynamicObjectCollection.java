/*
 * Stand-in for the host form platform: a list of data rows. An empty one reads back as "[]".
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
