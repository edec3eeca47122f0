/*
 * Lets a holder ask a tab fragment to redraw its current data.
 */
package cz.melderio.cvut.testit.fragments;

public interface TabListFragment {

    void notifyDataSetChanged();

}
