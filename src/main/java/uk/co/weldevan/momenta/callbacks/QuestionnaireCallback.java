/*
 * Lets a caller jump to a question index or restart the pager.
 */
package uk.co.weldevan.momenta.callbacks;

public interface QuestionnaireCallback {

    void moveToPage(int questionIndex);

    void restartViewPager();
}
