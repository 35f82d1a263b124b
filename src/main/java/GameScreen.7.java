import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen 
{
    private FairiesGame game;
    public int currentSlot;
    private int elapsed;
    private Image titleImage;
    public Image frameImage;
    public String title;
    public boolean active2;
    private Image[] frames;
    public String bestTime[][];
    String  keyword;
    private int times[][];
    private Tween gameState;
    private int offY;
    private int contentY;
    private boolean flags[];
    private int count;
    private String startetName[];
    int[] startetTimes;

    public final void saveGame()
    {
    	XMain.repaintAll();
        try {
        	XMain.addDebugInfo("saveGame");
        	{	//заносим имя
	            RecordStore rStore = null;
	            final String names[] = startetName;
	            try {
	                rStore = RecordStore.openRecordStore("fairies", false);
	                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                final DataOutputStream dataStream = new DataOutputStream(stream);
	                
	                for (int j = 0; j < names.length; j++) {
	                    if (names[j] == null)
	                        names[j] = "AAA";
	                    dataStream.writeUTF(names[j]);
	                }
	                
	                dataStream.flush();
	                final byte[] bytes = stream.toByteArray();
	                rStore.setRecord(1, bytes, 0, bytes.length);
	                stream.reset();
	                dataStream.close();
	                stream.close();
	            } catch (Exception ex2) {
	            	XMain.addDebugInfo(ex2);
	            } finally {
	                try {
	                    if (rStore != null)
	                        rStore.closeRecordStore();
	                } catch (Exception ex3) {
	                	XMain.addDebugInfo(ex3);
	                }
	            }
	        }
        	{	//заносим время
        		saveInts(startetTimes, 2);
        	}
        	{
        		int[] tempTimes = game.progress.getValues();
        		saveInts(tempTimes, 3);
        	}
			{
				boolean[] cols =  game.progress.getFlags();
	            saveFlags(cols);
			}
            {
            	long dateleft = game.timeLeft;
	            RecordStore rStore = null;
	            try {
	                rStore = RecordStore.openRecordStore("fairies", false);
	                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                final DataOutputStream dataStream = new DataOutputStream(stream);
	                dataStream.writeLong(dateleft);
	                
	                dataStream.flush();
	                final byte[] bytes = stream.toByteArray();
	                rStore.setRecord(5, bytes, 0, bytes.length);
	                stream.reset();
	                dataStream.close();
	                stream.close();
	            } catch (Exception ex2) {
	            	XMain.addDebugInfo(ex2);
	            } finally {
	                try {
	                    if (rStore != null)
	                        rStore.closeRecordStore();
	                } catch (Exception ex3) {
	                	XMain.addDebugInfo(ex3);
	                }
	            }
            }
            game.persistSettings();
        } catch (Exception e) {
        	XMain.addDebugInfo("saveGame:"+e);
        }
    }

	private static void saveFlags(boolean[] inflags)
	{
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", true);
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        final DataOutputStream dataStream = new DataOutputStream(stream);
	        for (int i = 0; i < inflags.length; i++)
	        {
	        	dataStream.writeBoolean(inflags[i]);
	        }
	        
	        dataStream.flush();
	        final byte[] bytes = stream.toByteArray();
	        rStore.setRecord(4, bytes, 0, bytes.length);
	        stream.reset();
	        dataStream.close();
	        stream.close();
		} catch (Exception ex2) {
			XMain.addDebugInfo(ex2);
		} finally {
			try {
		        if (rStore != null)
		            rStore.closeRecordStore();
			} catch (Exception ex3) {
				XMain.addDebugInfo(ex3);
			}
		}		
	}
	
	
	
	private static void saveInts(int[] ints, int recNum)
	{
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        final DataOutputStream dataStream = new DataOutputStream(stream);
	        for (int i = 0; i < ints.length; i++)
	        {
	        	dataStream.writeInt(ints[i]);
	        }
	        
	        dataStream.flush();
	        final byte[] bytes = stream.toByteArray();
	        rStore.setRecord(recNum, bytes, 0, bytes.length);
	        stream.reset();
	        dataStream.close();
	        stream.close();
	        
		} catch (Exception ex2) {
			XMain.addDebugInfo(ex2);
		} finally {
			try {
		        if (rStore != null)
		            rStore.closeRecordStore();
			} catch (Exception ex3) {
				XMain.addDebugInfo(ex3);
			}
		}
	}
	
	private int[] loadInts(int recNum, int length)
	{
		int[] ret = new int[length];
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final byte[] r = rStore.getRecord(recNum);
			final DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(r));
			for (int i = 0; i < ret.length; i++)
			{
				try {
					ret[i] = dataStream.readInt();
				} catch (IOException e) {
					initRecords();
				}
			}
		} catch (RecordStoreNotFoundException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (RecordStoreException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (Exception ex) {
			initRecords();
			XMain.addDebugInfo("1EEEException!");
			XMain.addDebugInfo(ex);
		} finally {
			try {
				if (rStore != null)
					rStore.closeRecordStore();
			} catch (Exception ex) {
				XMain.addDebugInfo(ex);
			}
		}
		return ret;
	}
	
	private boolean[] loadFlags(int recNum)
	{
		boolean[] ret = new boolean[131];
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final byte[] r = rStore.getRecord(4);
			final DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(r));
			for (int i = 0; i < ret.length; i++)
			{
				try {
					ret[i] = dataStream.readBoolean();
				} catch (IOException e) {
					initRecords();
				}
			}
		} catch (RecordStoreNotFoundException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (RecordStoreException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (Exception ex) {
			initRecords();
			XMain.addDebugInfo("1EEEException!");
			XMain.addDebugInfo(ex);
		} finally {
			try {
				if (rStore != null)
					rStore.closeRecordStore();
			} catch (Exception ex) {
				XMain.addDebugInfo(ex);
			}
		}	
		return ret;
	}
	
	private String[] loadNames(int recNum)
	{
		String[] ret = new String[5];
        RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final byte[] r = rStore.getRecord(1);
			final DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(r));
			for (int i = 0; i < ret.length; i++)
			{
				try {
					ret[i] = dataStream.readUTF();
				} catch (IOException e) {
					XMain.addDebugInfo("1IOException!");
					initRecords();
				}
			}
		} catch (RecordStoreNotFoundException ex) {
			initRecords();
			XMain.addDebugInfo("1RecordStoreNotFoundException!");
			XMain.addDebugInfo(ex);
		} catch (RecordStoreException ex) {
			initRecords();
			XMain.addDebugInfo("1RecordStoreException!");
			XMain.addDebugInfo(ex);
		} catch (Exception ex) {
			initRecords();
			XMain.addDebugInfo("1EEEException!");
			XMain.addDebugInfo(ex);
		} finally {
			try {
				if (rStore != null)
					rStore.closeRecordStore();
			} catch (Exception ex) {
				XMain.addDebugInfo("1Exception!");
				XMain.addDebugInfo(ex);
			}
		}
		return ret;
	}
    private void initRecords()
    {
    	XMain.addDebugInfo("GameMenu.initRMS");
        RecordStore rStore = null;
        try {
            rStore = RecordStore.openRecordStore("fairies", false);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final DataOutputStream dataStream = new DataOutputStream(stream);
            // startetTimes
            startetTimes = null;
            startetTimes = new int[5];
            for (int j = 0; j < startetTimes.length; j++) {
                startetTimes[j] = 0;
                dataStream.writeInt(startetTimes[j]);
            }
            final byte[] bytes = stream.toByteArray();
            rStore.setRecord(1, bytes, 0, bytes.length);

            for (int j = 0; j < startetName.length; j++) {
                startetName[j] = "AAA";
                dataStream.writeUTF(startetName[j]);
            }
            final byte[] bytes2 = stream.toByteArray();
            rStore.setRecord(2, bytes2, 0, bytes2.length);

            game.progress.reset();
            for (int j = 0; j < game.progress.getValues().length; j++) {
	            dataStream.writeInt(game.progress.getValues()[j]);
            }
            final byte[] bytes3 = stream.toByteArray();
            rStore.setRecord(3, bytes3, 0, bytes3.length);
            
            game.progress.reset();
            boolean flags[] =  game.progress.getFlags();
            for (int j = 0; j < flags.length; j++)
            {
            	dataStream.writeBoolean(flags[j]);
            }
            final byte[] bytes4 = stream.toByteArray();
            rStore.setRecord(4, bytes4, 0, bytes4.length);
            
            game.timeLeft  = game.timeLimit;
            dataStream.writeLong(game.timeLeft);
            final byte[] bytes5 = stream.toByteArray();
            rStore.setRecord(5, bytes5, 0, bytes5.length);
            
            dataStream.close();
            stream.close();
        } catch (Exception ex3) {
            XMain.addDebugInfo("initRMS:"+ex3);
        } finally {
            try {
                if (rStore != null)
                    rStore.closeRecordStore();
            } catch (Exception ex2) {
            	XMain.addDebugInfo("finally initRMS:"+ex2);
            }
        }
        saveGame();
    }
    

    private void openLink(String str)
    {
        if (str == null)
            return;
        
        SoundPlayer.stopSound();
        try
        {
        	XMain.midlet.platformRequest(str);
        }
        catch (Exception exception) {
		}
        game.destroy();
    }
    
    private final void loadTitleImage()
    {
        titleImage = GraphicsUtil.loadImage("/title__" + BitmapFont.locales[BitmapFont.localeIndex]);
    }
    
    private final void loadLoadingImage()
    {
    	XMain.imgLoading = GraphicsUtil.loadImage("/loading__" + BitmapFont.locales[BitmapFont.localeIndex]);
    }

}
