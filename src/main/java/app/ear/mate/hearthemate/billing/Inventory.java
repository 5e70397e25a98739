/*
 * Empty type passed to QueryInventoryFinishedListener; it carries no fields or behavior.
 */
package app.ear.mate.hearthemate.billing;

public class Inventory {
}
