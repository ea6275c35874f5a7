/*
 * Stand-in for the host form platform: the status a form is opened in.
 */
package kd.bos.bill;

public enum OperationStatus {
    EDIT
}
