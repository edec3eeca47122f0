/*
 * Serializable type that exposes a name and a date string.
 */
package cz.melderio.cvut.testit.model;

import java.io.Serializable;

public interface ChildTestType extends Serializable {
	public String getDate();
	public String getName();
}
