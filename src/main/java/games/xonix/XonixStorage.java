/*
 * Persists the player name, a five-place high-score table and the settings in a RecordStore, one
 * string per record. Index 0 holds the name, indexes 1+2i and 2+2i hold the name and score of
 * place i, and the last of the NUMRECORD slots holds the setting; each record ID is its index plus
 * one. load seeds an empty store by calling save before reading. check and update keep the table
 * in descending order.
 */
package games.xonix;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class XonixStorage
{
  public String NAME; // recordstore name

  static final int HIGHRECORDS = 5;
  static final int NUMSETTINGS = 1;
  static final int NAMEDRECORDS = 0;
  static final int NUMRECORD = 12;
  
  public String username;
  public String[] highNames;
  public int[] highScores;
  public boolean[] SETTINGS;
  
  /**
   * Booleans are stored as these one-character strings.
   */
  String s_false = "0";
  String s_true = "1";

  RecordStore store = null; // открытое хранилище
    
  int NR =0;

  public XonixStorage(String name)
  {
      this.NAME = new String(name);
      initdata();
  }
  
    public void initdata() 
    {
	this.username = new String("unknown.");
	highNames = new String[HIGHRECORDS];
	highScores = new int[HIGHRECORDS];

	for (int i = 0; i < HIGHRECORDS; i++)
	{
	    if (i >= 0)
		highNames[i] = new String("----------");
	    highScores[i] = 0;
	    if (highScores[i] < 0)
		highScores[i] = 0;
	}
	SETTINGS = new boolean[NUMSETTINGS];
    }

  /**
   * Returns the first place whose score is strictly lower, or -1 if there is none, so ties rank
   * below existing scores. Example: with [50,40,30,0,0], a score of 40 gives place 2.
   */
  public int check(final int score)
  { // Узнаем место в highScores
    boolean flag = false;
    int a = -1;
    for (a = 0; a < HIGHRECORDS; a++)
    { // Ищем первое место, где счет игрока выше
      { // проверить высокий ли набранный счет (-1  если нет)
        if (score > highScores[a])
        {
          flag = true; break;
        }
      }
    } // for

    if (flag)
    {
      return a;
    }
    else return -1;
  }

  public boolean update(final int crd)
  { // больше старого
    int a = check(crd);
    if (a == -1)
    {
      return false;
    }

    // Entries from place a onward shift down one place and the last is dropped: inserting 40 into
    // [50,40,30,0,0] gives [50,40,40,30,0].
    for (int i = HIGHRECORDS - 1; i > a; i--)
    { // сдвиг хвоста
      highScores[i] = highScores[i - 1];
      highNames[i] = new String(highNames[i - 1]);
    }
    highScores[a] = crd;
    highNames[a] = new String(username);

    return true;
  }

  public int load()
  {
    try
    {
      store = RecordStore.openRecordStore(NAME, true);
      // true create new if not exist-
	  
      NR = store.getNumRecords();
      // A fresh store is closed so that save can open it and write the defaults, then it is
      // reopened to read them back.
      if (NR == 0)
      { // если хранилище только создано - проинициализировать
        store.closeRecordStore();
        save();
        store = RecordStore.openRecordStore(NAME, true);
        
        NR = store.getNumRecords();
      }
      // прочитать данные

      username = new String(getrecord(0));
      for (int i = 0; i < HIGHRECORDS; i++)
      {
    	  highNames[i]=new String(getrecord(i*2+1));
	  try
	  {
	      // An unparsable score keeps the value already in memory.
	      highScores[i] = Integer.parseInt(getrecord(2*i + 2));
	  } catch (NumberFormatException e) {};
      }

      for (int i = 0; i < NUMSETTINGS; i++)
      {
    	  SETTINGS[i] = getrecord(NUMRECORD - NUMSETTINGS + i).equals(s_true);
      }
      // закрыть хранилище
      store.closeRecordStore();
    }

    catch (RecordStoreException er)
    { // проверить простой OpenRecordStore
      System.out.println("Open fail");
    }
    catch (NullPointerException ner)
    { // проверить плохие данные
      System.out.println("Bad data");
      // A missing record leaves the try before its close, so the store is closed here.
      try { store.closeRecordStore(); } catch (RecordStoreException e) {}
    }
    // Returns the record count last read, also after a failure.
    return NR;

  }//int load()

  public int save()
  {
      int ap1 = 0;
    try
    {
      // открываем хранилище
      store = RecordStore.openRecordStore(NAME, true);
      // true create new if not exist-

      NR = store.getNumRecords();

      // имя игрока
      storerecord(NAMEDRECORDS + 0, username);

      for (int i = 0; i < HIGHRECORDS; i++)
      {
	  ap1 = NAMEDRECORDS + 1 + 2*i;
	  storerecord(ap1,highNames[i]);
	  storerecord(ap1+1,Integer.toString(highScores[i]));
      }
	  
      for (int i = 0; i < NUMSETTINGS; i++)
      {
	storerecord(NUMRECORD - NUMSETTINGS + i, (SETTINGS[i] ? s_true : s_false));
      }
      NR = store.getNumRecords();
      store.closeRecordStore();

    } // try
    catch (RecordStoreException er)
    {
      System.out.println("Save fail");
    }
    return NR;
  } //save()

  /**
   * A missing or unreadable record is reported as NullPointerException, which load catches.
   */
  private String getrecord(int nindex) throws NullPointerException
  {
    byte[] data = null;
    String obj = null;
    int ri = nindex + 1;
    try
    {
      data = store.getRecord(ri);
    }
    catch (InvalidRecordIDException ir)
    {
      System.out.println("record num error" + nindex + "/" + NR);
    }
    catch (RecordStoreException er)
    {
      System.out.println("IO error");
    }
    if (data != null)
    {
      obj = new String(data);
    }
    else throw new NullPointerException();
    return obj;
  }

  /**
   * A record is appended when its ID is past the count read at the start of save, so on a new
   * store records must be written in index order for RecordStore to assign matching IDs.
   */
  private void storerecord(int nindex, String obj)
  {
    int ri = nindex + 1;
    try
    {
      byte[] bytes = obj.getBytes();
      if (ri > NR)
      { // add new record
    	  store.addRecord(bytes, 0, bytes.length);
      }
      else
      { // перезаписать существующую
    	  store.setRecord(ri, bytes, 0, bytes.length);
      }
    }
    catch (RecordStoreException ex)
    {
      System.out.println("save record error");
    }
  }
}
