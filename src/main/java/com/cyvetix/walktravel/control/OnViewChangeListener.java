/*
 * Single-method callback contract that receives an int child index.
 */
package com.cyvetix.walktravel.control;

public interface OnViewChangeListener {
    /**
     * @param whichChild
     */
    public void OnViewChange(int whichChild);
}
