/*
 * Checked exception with no members beyond those inherited from Exception.
 */
package VelbeLix.ui;

class OptionsException extends Exception
{}
