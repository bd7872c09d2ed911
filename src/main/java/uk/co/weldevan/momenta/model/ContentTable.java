/*
 * Holds one piece of content as an ActiveAndroid table row: a name, a priority order, profile and
 * division labels, an activity, a template id, a heading and up to three title/detail pairs.
 * Fields map to the columns named in their @Column annotations and are read and written through
 * plain getters and setters. The exception is name, which is public and set directly. Equality and
 * hashing look only at activity, so two rows with the same activity compare equal whatever their
 * other columns hold.
 */
package uk.co.weldevan.momenta.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ContentTable")
public class ContentTable extends Model {

    @Column(name = "Name")
    public String name;

    /**
     * Plain int column, so it reads 0 when never set.
     */
    @Column(name = "Priority_Order")
    private int priorityOrder;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ContentTable.
        if (o == null || getClass() != o.getClass()) return false;

        ContentTable that = (ContentTable) o;

        // True when both activities are null or both are equal strings. For example, two rows
        // whose activity is "Run" but whose names differ are equal, so a HashSet keeps only one of
        // them.
        return !(activity != null ? !activity.equals(that.activity) : that.activity != null);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null activity, which matches equals treating two null activities as
        // equal.
        return activity != null ? activity.hashCode() : 0;
    }

    public int getPriorityOrder() {
        return priorityOrder;
    }

    public void setPriorityOrder(int priorityOrder) {
        this.priorityOrder = priorityOrder;
    }

    /**
     * This int column is its own column, distinct from the row id that the ActiveAndroid Model
     * base class keeps.
     */
    @Column(name = "content_Id")
    private int content_Id;

    @Column(name = "Profile_Title")
    private String profile_title;

    @Column(name = "Division")
    private String division;

    @Column(name = "Profile")
    private String profile;

    @Column(name = "Activity")
    private String activity;

    /**
     * Kept as text, unlike content_Id, which is an int.
     */
    @Column(name = "Template_Id")
    private String template_id;

    @Column(name = "Content_Heading")
    private String content_heading;

    /**
     * The three title/detail pairs are independent columns, and any pair that is never set stays
     * null.
     */
    @Column(name = "Content_One_Title")
    private String content_1_title;

    @Column(name = "Content_One_Detail")
    private String content_1_detail;

    @Column(name = "Content_Two_Title")
    private String content_2_title;

    @Column(name = "Content_Two_Detail")
    private String content_2_detail;

    @Column(name = "Content_Three_Title")
    private String content_3_title;

    @Column(name = "Content_Three_Detail")
    private String content_3_detail;

    public int getContent_Id() {
        return content_Id;
    }

    public void setContent_Id(int content_Id) {
        this.content_Id = content_Id;
    }

    public String getProfile_title() {
        return profile_title;
    }

    public void setProfile_title(String profile_title) {
        this.profile_title = profile_title;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getContent_heading() {
        return content_heading;
    }

    public void setContent_heading(String content_heading) {
        this.content_heading = content_heading;
    }

    public String getContent_1_title() {
        return content_1_title;
    }

    public void setContent_1_title(String content_1_title) {
        this.content_1_title = content_1_title;
    }

    public String getContent_1_detail() {
        return content_1_detail;
    }

    public void setContent_1_detail(String content_1_detail) {
        this.content_1_detail = content_1_detail;
    }

    public String getContent_2_title() {
        return content_2_title;
    }

    public void setContent_2_title(String content_2_title) {
        this.content_2_title = content_2_title;
    }

    public String getContent_2_detail() {
        return content_2_detail;
    }

    public void setContent_2_detail(String content_2_detail) {
        this.content_2_detail = content_2_detail;
    }

    public String getContent_3_title() {
        return content_3_title;
    }

    public void setContent_3_title(String content_3_title) {
        this.content_3_title = content_3_title;
    }

    public String getContent_3_detail() {
        return content_3_detail;
    }

    public void setContent_3_detail(String content_3_detail) {
        this.content_3_detail = content_3_detail;
    }
}
