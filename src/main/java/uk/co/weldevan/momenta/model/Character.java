/*
 * Describes one character as an ActiveAndroid table row: the file names of its video and image
 * assets, and the profile it belongs to by id, name and title. Each private field maps to the
 * column named in its @Column annotation. The getters and setters only read and write those
 * fields. Saving and loading go through the Model base class.
 */
package uk.co.weldevan.momenta.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Character")
public class Character extends Model{

        @Column(name = "VideoFileName")
        private String characterAssetVideoFileName;

        @Column(name = "ImageFileName")
        private String characterAssetImageFileName;

        /**
         * Stored as an int column, so it defaults to 0 when never set, and a 0 here cannot be told
         * apart from a missing profile id.
         */
        @Column(name = "ProfileId")
        private int profileiId;

        @Column(name = "Profile")
        private String profile;

        @Column(name = "ProfileTitle")
        private String profile_title;

        public String getCharacterAssetVideoFileName() {
                return characterAssetVideoFileName;
        }

        public void setCharacterAssetVideoFileName(String characterAssetVideoFileName) {
                this.characterAssetVideoFileName = characterAssetVideoFileName;
        }

        public String getCharacterAssetImageFileName() {
                return characterAssetImageFileName;
        }

        public void setCharacterAssetImageFileName(String characterAssetImageFileName) {
                this.characterAssetImageFileName = characterAssetImageFileName;
        }

        public int getProfileiId() {
                return profileiId;
        }

        public void setProfileiId(int profileiId) {
                this.profileiId = profileiId;
        }

        public String getProfile() {
                return profile;
        }

        public void setProfile(String profile) {
                this.profile = profile;
        }

        public String getProfile_title() {
                return profile_title;
        }

        public void setProfile_title(String profile_title) {
                this.profile_title = profile_title;
        }
}
