/*
 * Maps a profile code that has no ContentTable content to the code used in its place;
 * Person.checkIfOrphan looks a row up by OrphanName and takes its alternative.
 */
package uk.co.weldevan.momenta.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ProfileOrphans")
public class ProfileOrphans extends Model{

	@Column(name = "Name")
    public String name;
	
	@Column(name = "OrphanName")
	private String orphan_name;
	
	/**
	 * Returned unchanged by checkIfOrphan; generateProfile still needs a ContentTable row for it.
	 */
	@Column(name = "OrphanAlternative")
	private String orphan_alternative; 
	
	public String getOrphan_name() {
		return orphan_name;
	}
	public void setOrphan_name(String orphan_name) {
		this.orphan_name = orphan_name;
	}
	
	public String getOrphan_alternative() {
		return orphan_alternative;
	}
	public void setOrphan_alternative(String orphan_alternative) {
		this.orphan_alternative = orphan_alternative;
	}

}
