/*
 * Three task priority levels; their ordinals follow the order from UI_TOP to BG_LOW.
 */
package ctrip.android.activity.task;

public enum Priority {

    UI_TOP,

    DEFAULT,

    BG_LOW;
}
