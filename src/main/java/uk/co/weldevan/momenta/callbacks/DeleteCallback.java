/*
 * Lets a caller be told which Person should be deleted.
 */
package uk.co.weldevan.momenta.callbacks;

import uk.co.weldevan.momenta.model.Person;

public interface DeleteCallback {
    void delete(Person p);
}
