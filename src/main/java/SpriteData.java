/*
 * Loads sprite geometry and resource indexes from the resource d.x, then loads images, object
 * grids, short tables and per-locale texts on demand from r.x, PNG files and a text file, and
 * draws sprite frames. Callers first run load(), then mark resources with the mark methods, then
 * call reloadNeeded(), which frees unmarked resources and reads the missing marked ones. A sprite
 * is a list of motions, each motion a run of frame indices, each frame a run of parts, and each
 * part places a piece cut from an image. A sprite with no motions reuses another sprite's data
 * drawn flipped. resetProgress() before reloadNeeded() turns on per-step progress ticks.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single shared holder of all loaded sprite and resource data, reached through getInstance().
 */
public final class SpriteData {

	private static SpriteData instance = null;

	/**
	 * Per sprite, the index in frameIndices where each motion starts. Motions are stored back to
	 * back in sprite order, so a motion ends where the next one starts.
	 */
	private short[][] motionOffsets;
	private short[] frameIndices;
	/**
	 * Index of each frame's first part. A frame's parts run to the next entry, or to the end of
	 * partData for the last frame.
	 */
	private short[] partStarts;
	/**
	 * Triples of piece index, x offset and y offset for each part.
	 */
	private short[] partData;
	/**
	 * Five values per piece: image index, source x, source y, width and height.
	 */
	private short[] pieceData;
	/**
	 * Pairs per sprite: flip mode (0 none, 1 horizontal, 2 vertical, 3 both), then the sprite
	 * whose motions are reused.
	 */
	private short[] mirrorSources;
	public Image[] images;
	private int[][][] paletteMaps;
	/**
	 * CRC-32 lookup table used to rewrite PNG palette chunk checksums.
	 */
	private long[] crcTable;
	private Object[][][][] objectGrids;
	/**
	 * Per object grid, the extra short arrays read after the grid cells.
	 */
	private short[][][] rectData;
	private byte[] typeData;
	private byte[] extraData;
	private short[][][] shortTables;
	public String[][] texts;
	/**
	 * Byte offsets into r.x for images, grids and tables. Entries for texts are left at zero.
	 */
	private int[] dataOffsets;
	/**
	 * One flag per resource, laid out as images, then object grids, then short tables, then texts.
	 * The mark and release methods shift an id by the earlier section lengths to reach its flag.
	 */
	private boolean[] needed;
	/**
	 * Per-image state: markSpriteNeeded moves 0 to 1 and 2 to 3, and releaseSprite resets it to 0.
	 * A value above 2 makes reloadNeeded also load the plain image.
	 */
	private byte[] loadState;
	/**
	 * Count of finished load steps, compared with progressTotal in tickLoad.
	 */
	private int progress;
	private int progressTotal;

	private boolean loading;

	private int sleepMillis;

	private boolean active;

	private EventCodeMapper codeMapper;

	public Image[][] flippedImages;

	/**
	 * Per image, one flag for each flip mode 1 to 3, at index mode minus 1. A value of 1 means
	 * reloadNeeded must prebuild that flipped copy.
	 */
	private int[][] flipFlags;
	/**
	 * Per-image index of the image whose palette map is used, or -9999 for none.
	 */
	private short[] imageIndices;
	private int dictVersion;

	private SpriteData() {
		codeMapper = new EventCodeMapper();
		dictVersion = 1;
		sleepMillis = 10;
		progressTotal = 1;
		loading = false;
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static SpriteData getInstance() {
		if (instance == null) {
			instance = new SpriteData();
		}
		return instance;
	}

	/**
	 * Clears every flip flag, then, for each motionless sprite with a nonzero flip mode, walks all
	 * frames of its base sprite. It flags every image those frames use for that mode, so the
	 * flipped copy exists before paintSprite needs it.
	 */
	private void initFlipFlags() {
		for (int i = 0; i < flipFlags.length; i++) {
			for (int j = 0; j < flipFlags[i].length; j++) {
				flipFlags[i][j] = -1;
			}
		}
		for (int k = 0; k < motionOffsets.length; k++) {
			if (motionOffsets[k].length == 0) {
				// a sprite without motions mirrors another sprite
				short flipMode = mirrorSources[k << 1];
				short baseSprite = mirrorSources[(k << 1) + 1];
				if (flipMode != 0) {
					for (int motionId = 0; motionId < motionOffsets[baseSprite].length; motionId++) {
						short motionStart = motionOffsets[baseSprite][motionId];
						int frameCount;
						if((frameCount = countFrames(baseSprite, motionId)) == 0) {
							XMain.addDebugInfo(new StringBuffer().append("frameLength == 0, sprite=").append(baseSprite).append(", motion=").append(motionId).toString());
							continue;
						}
						for (int f = 0; f < frameCount; f++) {
							short frame = frameIndices[motionStart + f];
							// Parts of the last frame run to the end of partData.
							int partsEnd = partData.length / 3;
							if (frame < partStarts.length - 1) {
								partsEnd = partStarts[frame + 1];
							}
							for (int part = partStarts[frame]; part < partsEnd; part++) {
								short piece = partData[part * 3];
								short imageIdx = pieceData[piece * 5];
								flipFlags[imageIdx][flipMode - 1] = 1;
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Parses d.x in a fixed order, each section prefixed by its count. The order is sprites,
	 * frames, part starts, parts, pieces, two byte tables, then counts for images, grids and
	 * tables, then the offsets. Only the section sizes are set up here. The contents are filled in
	 * later by reloadNeeded.
	 */
	public final void load() {

		XMain.addDebugInfo("XData.load()");

		DataInputStream datainputstream = null;
		try {
			datainputstream = new DataInputStream(
					XMain.getInstance().getMIDlet().getClass()
							.getResourceAsStream("d.x"));

			datainputstream.readInt();

			short len = readCompactShort(datainputstream);

			motionOffsets = new short[len][];
			mirrorSources = new short[len << 1];

			for (int i = 0; i < len; i++) {
				mirrorSources[i << 1] = readCompactShort(datainputstream);
				mirrorSources[(i << 1) + 1] = readCompactShort(datainputstream);
				short motionCount = readCompactShort(datainputstream);
				motionOffsets[i] = new short[motionCount];
				for (int k = 0; k < motionCount; k++) {
					motionOffsets[i][k] = readCompactShort(datainputstream);
				}

			}

			len = readCompactShort(datainputstream);
			frameIndices = new short[len];
			for (int i = 0; i < len; i++) {
				frameIndices[i] = readCompactShort(datainputstream);
			}

			len = readCompactShort(datainputstream);
			partStarts = new short[len];
			// The first part start is implied as 0, so only len - 1 values are stored.
			partStarts[0] = 0;
			for (int i = 1; i < len; i++) {
				partStarts[i] = readCompactShort(datainputstream);
			}

			len = readCompactShort(datainputstream);
			partData = new short[len * 3];
			for (int i = 0; i < len; i++) {
				partData[i * 3] = readCompactShort(datainputstream);
				// Offsets are stored shifted up by 64, so for example a stored 60 gives -4. This
				// keeps values from -64 to 63 in one byte.
				partData[i * 3 + 1] = (short) (readCompactShort(datainputstream) - 64);
				partData[i * 3 + 2] = (short) (readCompactShort(datainputstream) - 64);
			}

			len = readCompactShort(datainputstream);
			pieceData = new short[len * 5];
			for (int i = 0; i < len; i++) {
				pieceData[i * 5] = readCompactShort(datainputstream);
				pieceData[i * 5 + 1] = readCompactShort(datainputstream);
				pieceData[i * 5 + 2] = readCompactShort(datainputstream);
				pieceData[i * 5 + 3] = readCompactShort(datainputstream);
				pieceData[i * 5 + 4] = readCompactShort(datainputstream);
			}

			len = readCompactShort(datainputstream);
			typeData = new byte[len];
			for (int i = 0; i < len; i++) {
				typeData[i] = (byte) readCompactShort(datainputstream);
			}

			len = readCompactShort(datainputstream);
			extraData = new byte[len];
			for (int i = 0; i < len; i++) {
				extraData[i] = (byte) readCompactShort(datainputstream);
			}

			len = readCompactShort(datainputstream);
			images = new Image[len];
			paletteMaps = new int[len][][];
			imageIndices = new short[len];
			loadState = new byte[len];
			flippedImages = new Image[len][3];

			flipFlags = new int[len][3];
			for (int i = 0; i < len; i++) {
				images[i] = null;
				paletteMaps[i] = null;
				// -9999 marks an image with no palette source image.
				imageIndices[i] = -9999;
				loadState[i] = 0;
			}

			createCrcTable();

			len = readCompactShort(datainputstream);
			objectGrids = new Object[len][][][];
			rectData = new short[len][][];
			for (int i = 0; i < len; i++) {
				objectGrids[i] = null;
			}

			len = readCompactShort(datainputstream);
			shortTables = new short[len][][];
			for (int i = 0; i < len; i++) {
				shortTables[i] = null;
			}

			// this value is read but not used
			readCompactShort(datainputstream);
			texts = new String[217][];
			for (int i = 0; i < 217; i++) {
				texts[i] = null;
			}

			// Texts have no entries in d.x, so only the first total - 217 flags get an offset
			// read.
			int total = images.length + objectGrids.length + shortTables.length + 217;
			dataOffsets = new int[total];
			needed = new boolean[total];
			for (int i = 0; i < total; i++) {

				if (i < total - 217) {
					dataOffsets[i] = datainputstream.readInt();
				
				}
				needed[i] = false;
			}

		} catch (IOException ioexception) {
			XMain.getInstance().showError(ioexception);
		} finally {

			try {
				if (datainputstream != null) {
					datainputstream.close();
					System.gc();
				}
			} catch (Exception ioexception2) {
				XMain.getInstance().showError(ioexception2);
			}

		}

		// This must follow parsing, because it reads the sprite, frame, part and piece tables.
		initFlipFlags();

		XMain.getInstance();
		FairiesGame.loadDemoMessage();
		XMain.getInstance().initDemoMode();
		XMain.getInstance().reloadResources();
		FairiesGame.loadSounds();

	}

	/**
	 * Returns the exclusive end of a motion's range in frameIndices. That is the next motion's
	 * start, or else the first motion start of a later sprite that has motions, or else the
	 * array's end. Motionless sprites are skipped because they add no frames.
	 */
	private int motionEnd(int spriteId, int motionId) {
		if (motionId < motionOffsets[spriteId].length - 1) {
			return motionOffsets[spriteId][motionId + 1];
		}
		spriteId++;
		for (; spriteId < motionOffsets.length; spriteId++) {
			if (motionOffsets[spriteId].length > 0) {
				return motionOffsets[spriteId][0];
			}
		}

		return frameIndices.length;
	}

	/**
	 * Returns the exclusive end of a frame's range in partData, counted in parts.
	 */
	private int partEnd(int frame) {
		if (frame == partStarts.length - 1) {
			return partData.length / 3;
		}
		return partStarts[frame + 1];
	}

	/**
	 * Flags every image drawn by any part of any frame of the sprite as needed. Mirror sprites
	 * have no motions here, so their base sprite must be marked instead.
	 */
	public final void markSpriteNeeded(int spriteId) {
		for (int motionId = 0; motionId < motionOffsets[spriteId].length; motionId++) {
			for (int framePos = motionOffsets[spriteId][motionId]; framePos < motionEnd(
					spriteId, motionId); framePos++) {
				short frame = frameIndices[framePos];
				for (int part = partStarts[frame]; part < partEnd(frame); part++) {
					short piece = partData[part * 3];
					short imageIdx = pieceData[piece * 5];
					needed[imageIdx] = true;
					if (loadState[imageIdx] == 2) {
						loadState[imageIdx] = 3;
					} else if (loadState[imageIdx] == 0) {
						loadState[imageIdx] = 1;
					}
				}

			}

		}

	}

	/**
	 * Frees every image used by the sprite and resets its load state. Images that other sprites
	 * also use are cleared as well.
	 */
	public final void releaseSprite(int spriteId) {
		for (int motionId = 0; motionId < motionOffsets[spriteId].length; motionId++) {
			for (int framePos = motionOffsets[spriteId][motionId]; framePos < motionEnd(
					spriteId, motionId); framePos++) {
				short frame = frameIndices[framePos];
				for (int part = partStarts[frame]; part < partEnd(frame); part++) {
					short piece = partData[part * 3];
					short imageIdx = pieceData[piece * 5];
					needed[imageIdx] = false;
					loadState[imageIdx] = 0;
					images[imageIdx] = null;
					paletteMaps[imageIdx] = null;
					imageIndices[imageIdx] = -9999;
				}

			}

		}

	}

	/**
	 * Object grid flags follow the image flags in the needed array.
	 */
	public final void markObjectNeeded(int objectId) {
		objectId += images.length;
		needed[objectId] = true;
	}

	public final void markShortTableNeeded(int tableId) {
		tableId += images.length;
		tableId += objectGrids.length;
		needed[tableId] = true;
	}

	/**
	 * Drops the table at once, and clears its flag so a later reloadNeeded does not read it again.
	 */
	public final void releaseShortTable(int tableId) {
		shortTables[tableId] = null;
		tableId += images.length;
		tableId += objectGrids.length;
		needed[tableId] = false;
	}

	public final void markTextNeeded(int textId) {
		textId += images.length;
		textId += objectGrids.length;
		textId += shortTables.length;
		needed[textId] = true;
	}

	/**
	 * Text flags come after images, grids and tables. For example, with 40 images, 5 grids and 3
	 * tables, text 2 uses flag 50.
	 */
	public final void releaseTexts(int textId) {
		texts[textId] = null;
		textId += images.length;
		textId += objectGrids.length;
		textId += shortTables.length;
		needed[textId] = false;
	}

	public final Object[][][] getObjectGrid(int gridId) {
		return objectGrids[gridId];
	}

	public final short[][] getShortTable(int tableId) {
		return shortTables[tableId];
	}

	public final String[] getTexts(int textId) {
		return texts[textId];
	}

	/**
	 * First counts the load steps into progressTotal, and frees unflagged grids, tables and texts.
	 * It then reads the missing flagged grids and tables from r.x, texts from the locale text
	 * file, and images from numbered PNGs. Images are always dropped and reloaded when flagged,
	 * while loaded grids, tables and texts are kept.
	 */
	public final void reloadNeeded() {

		int resIdx = 0;
		progressTotal = 1;

		// Three steps for the ticks taken before any resource is read.
		progressTotal += 3;

		for (int i = 0; i < images.length; i++) {
			images[i] = null;
			imageIndices[i] = -9999;
			if (needed[resIdx])
				progressTotal++;
			resIdx++;
		}

		for (int i = 0; i < objectGrids.length; i++) {
			if (!needed[resIdx]) {
				objectGrids[i] = null;
				rectData[i] = null;
			} else if (objectGrids[i] == null) {
				progressTotal++;
			}
			resIdx++;
		}

		for (int i = 0; i < shortTables.length; i++) {
			if (!needed[resIdx]) {
				shortTables[i] = null;
			} else if (shortTables[i] == null) {
				progressTotal++;
			}
			resIdx++;
		}

		for (int i = 0; i < texts.length; i++) {
			if (!needed[resIdx]) {
				texts[i] = null;
			} else if (texts[i] == null) {
				progressTotal++;
			}
			resIdx++;
		}

		System.gc();

		// The start value of 1 is taken back, so the tick count matches. For example, 2 images and
		// 1 missing grid give 1 + 3 + 2 + 1 - 1 = 6, which equals the 3 fixed ticks plus 3
		// resource ticks.
		if (progressTotal > 1) {
			progressTotal--;
		}

		DataInputStream datainputstream = null;
		 
		tickLoad();

		try {
			datainputstream = new DataInputStream(
					XMain.getInstance().getMIDlet().getClass()
							.getResourceAsStream("r.x"));

			datainputstream.readInt();

			tickLoad();

			resIdx = 0;
			datainputstream.skipBytes(dataOffsets[resIdx]);
			// Tracks where the stream is assumed to be, so each resource needs only a forward
			// skip. This relies on offsets rising in index order.
			int streamPosition = dataOffsets[resIdx];

			tickLoad();

			resIdx += images.length;

			for (int i = 0; i < objectGrids.length; i++) {
				if (objectGrids[i] == null && needed[resIdx]) {
					if (dataOffsets[resIdx] != streamPosition) {
						datainputstream.skipBytes(dataOffsets[resIdx]
								- streamPosition);
					}
					short width = readCompactShort(datainputstream);
					short height = readCompactShort(datainputstream);
					short depth = readCompactShort(datainputstream);
					objectGrids[i] = new Object[width][height][depth];
					for (int x = 0; x < width; x++) {
						for (int y = 0; y < height; y++) {
							for (int z = 0; z < depth; z++) {
								// A stored 0 gives -1, which leaves the cell empty. Values 1 to 4
								// select the four object classes.
								int type = readCompactShort(datainputstream) - 1;
								if (type < 0) {
									objectGrids[i][x][y][z] = null;
								} else {
									Object obj = null;
									switch (type) {
									case 0:
										obj = new Frame();
										break;

									case 1:
										obj = new PuzzleScreen();
										break;

									case 2:
										obj = new Sprite();
										break;

									case 3:
										obj = new GameScreen();
										break;
									}
									// Only field indices 0 and 1 are applied. Any further values
									// are read and discarded, so the stream stays aligned.
									int fieldCount = readCompactShort(datainputstream);
									for (int fieldIdx = 0; fieldIdx < fieldCount; fieldIdx++) {
										short value = readCompactShort(datainputstream);
										// 127 marks a field left at its default
										if (value != 127) {
											int objType = type;
											if (objType < 0) {
												objType = codeMapper.variantOf(obj);
											}
											switch (objType) {
											case 0:
												Frame xobject = (Frame) obj;
												switch (fieldIdx) {
												case 0:
													xobject.state = value;
													break;

												case 1:
													xobject.step = value;
													break;
												}
												break;

											case 1:
												PuzzleScreen menuScreen = (PuzzleScreen) obj;
												switch (fieldIdx) {
												case 0:
													menuScreen.motionGroup = value;
													break;

												case 1:
													menuScreen.motionIndex = value;
													break;
												}
												break;

											case 2:
												Sprite xsprite = (Sprite) obj;
												switch (fieldIdx) {
												case 0:
													xsprite.animGroup = value;
													break;

												case 1:
													xsprite.animAction = value;
													break;
												}
												break;

											case 3:
												GameScreen xscreen = (GameScreen) obj;
												switch (fieldIdx) {
												case 0:
													xscreen.currentSlot = value;
													break;

												case 1:
													xscreen.currentMotion = value;
													break;
												}
												break;
											}
										}
									}

									objectGrids[i][x][y][z] = obj;

								}
							}

						}

					}

					short gridLen = readCompactShort(datainputstream);
					// Twice the stored count of arrays, each read with its own length prefix.
					rectData[i] = new short[gridLen << 1][];
					for (int j = 0; j < rectData[i].length; j++) {
						gridLen = readCompactShort(datainputstream);
						rectData[i][j] = new short[gridLen];
						for (int k = 0; k < gridLen; k++) {
							rectData[i][j][k] = readCompactShort(datainputstream);
						}

					}

					// After a full read, the stream sits at the next resource's offset.
					if (resIdx < dataOffsets.length - 1) {
						streamPosition = dataOffsets[resIdx + 1];
					}
					tickLoad();
				}
				
				resIdx++;
			}

			for (int i = 0; i < shortTables.length; i++) {
				if (shortTables[i] == null && needed[resIdx]) {
					if (dataOffsets[resIdx] != streamPosition) {
						datainputstream.skipBytes(dataOffsets[resIdx]
								- streamPosition);
					}
					short rows = readCompactShort(datainputstream);
					short cols = readCompactShort(datainputstream);
					shortTables[i] = new short[rows][cols];
					for (int j = 0; j < rows; j++) {
						for (int k = 0; k < cols; k++) {
							shortTables[i][j][k] = readCompactShort(datainputstream);
						}

					}

					if (resIdx < dataOffsets.length - 1) {
						streamPosition = dataOffsets[resIdx + 1];
					}
					tickLoad();
				}
				
				resIdx++;
			}

		} catch (IOException ioexception) {
			XMain.getInstance().showError(ioexception);
		} finally {

			try {
				if (datainputstream != null) {
					datainputstream.close();
				}
			} catch (Exception ioexception2) {
				XMain.getInstance().showError(ioexception2);
			}

		}

		try {
			datainputstream = new DataInputStream(XMain.getInstance()
					.getMIDlet().getClass().getResourceAsStream(
							new StringBuffer().append("/text__").append(
									BitmapFont.locales[BitmapFont.localeIndex])
									.append(".txt").toString()));
			// The common texts come first in the file and are read on every load.
			FairiesGame.commonTexts = FairiesGame.readStringArray(datainputstream);

			int len = texts.length;

			for (int i = 0; i < len; i++) {
				if (texts[i] == null && needed[resIdx]) {

					// Each text entry is a line count followed by readUTF strings.
					short lines = datainputstream.readShort();
					texts[i] = new String[lines];
					
					for (int j = 0; j < lines; j++) {
						texts[i][j] = datainputstream.readUTF();
					}
					tickLoad();
				} else {
					// Unwanted entries are skipped by reading each string's two-byte length and
					// jumping over that many bytes. This follows the layout readUTF expects.
					short lines = datainputstream.readShort();
					for (int j = 0; j < lines; j++) {
						short offset;
						if ((offset = datainputstream.readShort()) > 0)
							datainputstream.skipBytes(offset);
					}

				}
				resIdx++;
			}

		} catch (Exception ioexception) {
			// a failure while reading texts is ignored
		} finally {
			if (datainputstream != null)
				try {
					datainputstream.close();
				} catch (Exception ex) {
				}
		}

		for (int imageIdx = 0; imageIdx < images.length; imageIdx++) {
			// PNG names are the image index plus 10; image 0 reads "/10.png".
			if (images[imageIdx] == null && needed[imageIdx]) {
				try {
					short paletteIndex = imageIndices[imageIdx];
					if (paletteIndex > -9999 && paletteMaps[paletteIndex] != null) {

						DataInputStream in = null;
						ByteArrayOutputStream bytesOut = null;
						try {
							in = new DataInputStream(XMain
									.getInstance().getMIDlet().getClass()
									.getResourceAsStream(
											new StringBuffer().append("/").append(imageIdx + 10)
													.append(".png").toString()));
							bytesOut = new ByteArrayOutputStream();
							int v;
							while ((v = in.read()) != -1) {
								bytesOut.write(v);
							}
							byte[] png = bytesOut.toByteArray();
							// Recoloring happens on the raw bytes before decoding, so the patched
							// palette and CRC are what Image.createImage sees.
							recolorPng(png, paletteMaps[paletteIndex][0],
									paletteMaps[paletteIndex][1]);
							images[paletteIndex] = Image.createImage(png, 0, png.length);
							paletteMaps[paletteIndex] = null;

							if (loadState[imageIdx] > 2) {
								images[imageIdx] = Image.createImage(new StringBuffer().append("/").append(imageIdx + 10).append(".png").toString());
							}

						} catch (Exception ioexception3) {

							XMain.getInstance()
									.showError(ioexception3);
						} finally {
							try {
								if (in != null) {
									in.close();
								}
							} catch (Exception ioexception4) {
								XMain.getInstance()
										.showError(ioexception4);
							}
							try {
								if (bytesOut != null) {
									bytesOut.close();
								}
							} catch (Exception ioexception4) {
								XMain.getInstance()
										.showError(ioexception4);
							}
						}
					} else {
						if (paletteMaps[imageIdx] != null) {
							DataInputStream in = new DataInputStream(XMain
									.getInstance().getMIDlet().getClass()
									.getResourceAsStream(
											new StringBuffer().append("/").append(imageIdx + 10)
													.append(".png").toString()));
							ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
							int v;
							try {
								while ((v = in.read()) != -1) {
									bytesOut.write(v);
								}
							} finally {
								in.close();
							}
							byte[] png = bytesOut.toByteArray();
							recolorPng(png, paletteMaps[imageIdx][0],
									paletteMaps[imageIdx][1]);
							images[imageIdx] = Image.createImage(png, 0, png.length);
							paletteMaps[imageIdx] = null;
						} else if (paletteIndex == -9999) {
							images[imageIdx] = Image.createImage(new StringBuffer().append("/").append(imageIdx + 10)
									.append(".png").toString());
						}

					}
					
					// The flip modes map to MIDP transforms. Mode 1 uses 2 (mirror), mode 2 uses 1
					// (mirror rotated 180, a vertical flip), and mode 3 uses 3 (rotate 180).
					Image image = images[imageIdx];
					if (flipFlags[imageIdx][0] == 1) {
						flippedImages[imageIdx][0] = Image.createImage(image, 0,
								0, image.getWidth(), image.getHeight(), 2);
					}

					if (flipFlags[imageIdx][1] == 1) {
						flippedImages[imageIdx][1] = Image.createImage(image, 0,
								0, image.getWidth(), image.getHeight(), 1);
					}

					if (flipFlags[imageIdx][2] == 1) {
						flippedImages[imageIdx][2] = Image.createImage(image, 0,
								0, image.getWidth(), image.getHeight(), 3);
					}
					
					long memUsed = Runtime.getRuntime().totalMemory()
							- Runtime.getRuntime().freeMemory();
					// Garbage collection runs only once more than 512000 bytes of heap are in use.
					if (memUsed > 512000L)
						System.gc();
					tickLoad();
				} catch (IOException ioexception3) {
					XMain.getInstance().showError(ioexception3);
				}
			}
		}

		// Input recorded during the load is discarded.
		XMain.getInstance().inputPressed = XMain.INPUT_NONE;
		XMain.getInstance().inputReleased = XMain.INPUT_NONE;
		XMain.getInstance().inputRepeated = XMain.INPUT_NONE;

	}

	/**
	 * With every flag off, the next reloadNeeded frees all grids, tables and texts and loads no
	 * images.
	 */
	public final void clearNeeded() {
		for (int i = 0; i < needed.length; i++) {
			needed[i] = false;
		}

	}

	// reads a value stored in one byte, or in two bytes when the first is negative
	private static short readCompactShort(DataInputStream datainputstream)
			throws IOException {
		// For example, bytes 0x81 0x05 give ((0x81 & 127) << 8) | 5 = 261. Bytes 0xFF 0xFE have
		// bit 6 set, so the sign is kept and the result is -2. One-byte values cover 0 to 127.
		short result = (short) datainputstream.readByte();
		if (result < 0) {
			short b1 = (short) datainputstream.readByte();
			if ((result & 64) == 0) {
				result = (short) (((result & 127) << 8) | (b1 & 255));
			} else {
				result = (short) ((result << 8) | (b1 & 255));
			}
		}

		return result;
	}

	/**
	 * Finds the PLTE chunk by walking chunks from byte 8, just past the PNG signature. Each step
	 * moves by the data length plus 12 for the length, type and CRC fields. Each RGB entry equal
	 * to a source color is replaced with the target color at the same index. The chunk CRC is then
	 * rewritten.
	 */
	private void recolorPng(byte[] buffer, int[] sourcePalette,
			int[] targetPalette) {
		int pos = 8;
		int len = 0;
		while (pos < buffer.length) {
			len = XMain.getInstance().bytesToInt(buffer, pos);
			int chunk = XMain.getInstance().bytesToInt(buffer,
					pos + 4);
			// "PLTE" chunk
			if (chunk == 1347179589) {
				break;
			}
			pos += len + 8 + 4;
		}

		pos += 8;

		byte[] rgb = new byte[4];
		for (int i = 0; i < len / 3; i++) {
			rgb[0] = 0;
			rgb[1] = buffer[pos];
			rgb[2] = buffer[pos + 1];
			rgb[3] = buffer[pos + 2];
			// The color is packed into an int with a zero top byte, so it can be compared with the
			// palette ints.
			int color = XMain.getInstance().bytesToInt(rgb, 0);
			for (int j = 0; j < sourcePalette.length; j++) {
				if (sourcePalette[j] == color) {
					XMain.getInstance().intToBytes(targetPalette[j],
							rgb, 0);
					buffer[pos] = rgb[1];
					buffer[pos + 1] = rgb[2];
					buffer[pos + 2] = rgb[3];
					break;
				}
			}

			pos += 3;
		}

		// recompute the chunk CRC over type and data, stored right after the data
		int chunkDataLen = len + 4;
		// pos now sits just past the palette data, so this steps back over the data and the 4-byte
		// type.
		int chunkStart = pos - len - 4;
		long crc = 0xffffffffL;
		for (int i = 0; i < chunkDataLen; i++) {
			crc = crcTable[(int) ((crc ^ buffer[chunkStart + i]) & 255L)] ^ (crc >> 8);
		}

		crc ^= 0xffffffffL;
		XMain.getInstance().intToBytes((int) crc, buffer, pos);

	}

	/**
	 * Builds the standard table for the reflected CRC-32 polynomial 0xEDB88320 that PNG uses.
	 */
	private void createCrcTable() {
		crcTable = new long[256];
		for (int i = 0; i < 256; i++) {
			long c = i;
			for (int k = 0; k < 8; k++) {
				if ((c & 1L) == 1L) {
					c = 0xedb88320L ^ (c >> 1);
				} else {
					c >>= 1;
				}
				crcTable[i] = c;
			}

		}

	}

	/**
	 * The mapped ids are reset to -1 first, so a variant the mapper does not resolve yields 0
	 * frames.
	 */
	public final int motionFrameCount(int variant, Object source) {
		codeMapper.mappedSprite = -1;
		codeMapper.mappedMotion = -1;
		codeMapper.map(variant, source);
		return countFrames(codeMapper.mappedSprite, codeMapper.mappedMotion);
	}

	/**
	 * A motionless sprite counts frames from its base sprite. A negative id yields 0.
	 */
	private int countFrames(int spriteId, int motionId) {
		int cnt = 0;
		if (spriteId >= 0 && motionId >= 0) {
			if (motionOffsets[spriteId].length == 0) {
				spriteId = mirrorSources[(spriteId << 1) + 1];
			}

			cnt = motionEnd(spriteId, motionId)
					- motionOffsets[spriteId][motionId];
		}

		return cnt;
	}

	/**
	 * Maps the variant and source to a sprite and motion, follows a mirror sprite to its base, and
	 * picks the frame. It then draws each part, from the flipped image copy when a flip mode
	 * applies.
	 */
	public final void paintSprite(Graphics graphics, int variant, Object source, int frameNumber, int spriteX, int spriteY) {
		codeMapper.mappedSprite = -1;
		codeMapper.mappedMotion = -1;
		codeMapper.map(variant, source);
		int spriteId = codeMapper.mappedSprite;
		int motionId = codeMapper.mappedMotion;
		if (spriteId >= 0 && motionId >= 0) {
			short flipMode = 0;
			try {
				if (motionOffsets[spriteId].length == 0) {
					flipMode = mirrorSources[spriteId << 1];
					spriteId = mirrorSources[(spriteId << 1) + 1];
				}
				int frameCount = countFrames(spriteId, motionId);
				short frame = frameIndices[motionOffsets[spriteId][motionId]
						+ frameNumber % frameCount];
				int partsEnd = partData.length / 3;
				if (frame < partStarts.length - 1)
					partsEnd = partStarts[frame + 1];
				for (int part = partStarts[frame]; part < partsEnd; part++) {
					short piece = partData[part * 3];
					int x = partData[part * 3 + 1] + spriteX;
					int y = partData[part * 3 + 2] + spriteY;
					short imageIdx = pieceData[piece * 5];
					short srcX = pieceData[piece * 5 + 1];
					short srcY = pieceData[piece * 5 + 2];
					short width = pieceData[piece * 5 + 3];
					short height = pieceData[piece * 5 + 4];
					switch (flipMode) {
					case 1:
						// Mirrors the part around spriteX. For example, offset 10 and width 20 at
						// spriteX 100 give x = 70, so the part spans 70 to 90 instead of 110 to
						// 130.
						x = 0 - partData[part * 3 + 1] - width
								+ spriteX;
						break;

					case 2:
						y = 0 - partData[part * 3 + 2] - height
								+ spriteY;
						break;

					case 3:
						x = 0 - partData[part * 3 + 1] - width
								+ spriteX;
						y = 0 - partData[part * 3 + 2] - height
								+ spriteY;
						break;
					}
					if (flipMode == 0) {
						GraphicsUtil.drawClippedRegion(graphics, getInstance().images[imageIdx], x, y, srcX, srcY, width, height, flipMode);
					} else {
						GraphicsUtil.drawClippedRegion(graphics, getInstance().flippedImages[imageIdx][flipMode - 1], x, y, srcX, srcY, width, height, flipMode);
					}
				}

			} catch (Exception exception) {
				XMain.addDebugInfo(exception);
			}
		}
	}

	/**
	 * Does nothing unless resetProgress has run. Each call counts one step, repaints, sleeps, and
	 * then blocks while the game is pausing. Loading ends when progress reaches progressTotal.
	 */
	private void tickLoad() {

		if (active) {
			progress++;
			if (progress == progressTotal) {
				active = false;
				loading = false;
			}

			XMain.getInstance().repaint(0, 0, 352, 416);

			try {
				Thread.sleep(sleepMillis);

			} catch (Throwable e) {
				XMain.addDebugInfo(e.toString());
			}

			while (XMain.getInstance().isPausing)
				;
		}
	}

	/**
	 * Must be called before reloadNeeded, or its steps are not counted or shown.
	 */
	public final void resetProgress() {
		progress = 0;
		active = true;
		loading = false;
	}

}
