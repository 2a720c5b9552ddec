/*
 * Links XonixStorage to the screens. load copies the stored name into both name widgets, rebuilds
 * the high-score form and sets the settings flags. save copies them back, optionally records
 * Xonix_canvas.SCORE, and writes the store.
 */
package games.xonix;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class XonixDDX
{
  public XonixStorage STORE;
  
  static final int MAXNAMELENGTH = 10;

  public TextField recordname;
  public StringItem username;
  public Form highScoresScreen;
  
  public boolean ROTATE_DIRECTION = true;
  public List settingScreen;
  
  String tmp = "";
  int k = -1;


  public XonixDDX(XonixStorage xstore, Form hs, List setting)
  {
      this.STORE = xstore;
      this.highScoresScreen = hs;
      this.settingScreen = setting;
      
      init();
  }

  private void init()
  {
    username     = new StringItem("Your name", "");
    recordname   = new TextField("Your name", "", MAXNAMELENGTH, 0);
    load(true);
  };

  void load(boolean fromstore)
  {
      if(fromstore)
	  STORE.load();
    recordname.setString(new String(STORE.username));
    username.setText(new String(STORE.username));
    
    // Deleting from the end keeps the remaining indexes valid.
    for(int i=this.highScoresScreen.size()-1;i>=0;i--)
    	this.highScoresScreen.delete(i);
    
    for(int i=0;i<STORE.HIGHRECORDS;i++) {
	tmp = STORE.highNames[i];
	k = tmp.length();
	// Pads each name with spaces to MAXNAMELENGTH + 1 characters so the scores line up; for
	// example, "bob" gets 8 spaces.
	while (k <= MAXNAMELENGTH)
	{
	    tmp = tmp  + " ";
	    k++;
	}
	this.highScoresScreen.append(tmp + "" + STORE.highScores[i] + "\n");
    }
    settingScreen.setSelectedFlags(STORE.SETTINGS);
    ROTATE_DIRECTION = STORE.SETTINGS[0];
  }

  void save(boolean tostore,boolean updatescore)
  {
    STORE.username = new String(recordname.getString());
    settingScreen.getSelectedFlags(STORE.SETTINGS);

    // update inserts the score only if it beats some table entry.
    if (updatescore) STORE.update(Xonix_canvas.SCORE);

      if(tostore)
	  STORE.save();
  }
  
  boolean nameChanged () {
	  return !recordname.getString().equals(STORE.username);
  }
  
}
