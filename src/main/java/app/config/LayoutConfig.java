package app.config;

/**
 * Layout settings a slot machine wheel may be sized with (SlotMachineWheel.updateItemCount). The
 * wheels pass none, so it carries no values of its own.
 */
public class LayoutConfig {
}
