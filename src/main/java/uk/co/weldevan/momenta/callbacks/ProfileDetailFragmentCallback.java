/*
 * Receives a single boolean, named visible, through its one method.
 */
package uk.co.weldevan.momenta.callbacks;

public interface ProfileDetailFragmentCallback {
    
    public void review(boolean visible);
}
