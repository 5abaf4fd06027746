/*
 * Loads a tile map from a binary map resource and draws it. load reads the size, the tile image
 * names and then a series of sections, which hold tile layers, placed objects and a blocked-cell
 * grid. Objects are sorted by kind into back, active and top groups, and render draws tiles first,
 * then back objects, priority-ordered active objects and top objects. drawVisibleTiles records the
 * visible tile range, and collidesWithAt only tests cells inside it, so collision depends on a
 * prior render. The camera follows a view target within the map's pixel size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	public String path;
	public int pixelWidth;
	public int pixelHeight;
	private int mapColumns;
	private int mapRows;
	private Image[] tileImages;
	/**
	 * Per layer and per cell (row * mapColumns + column): 0 means empty, any other value is the
	 * frame number plus one.
	 */
	private short[][] tileIds;
	/**
	 * Per cell index into tileImages.
	 */
	private byte[][] tileSets;
	/**
	 * Per cell flag that drawLayer turns into a transform code.
	 */
	private byte[][] tileFlags;
	private int layerCount;
	private int cellCount;
	/**
	 * Kind 1 objects; only the first activeCount entries are valid, and the array grows by 5 when
	 * full.
	 */
	private MapObject[] activeObjects;
	/**
	 * Indexed [row][column]; filled from section type 2.
	 */
	private boolean[][] blocked;
	public Camera camera;
	private Vector topObjects;
	private Vector backObjects;
	/**
	 * Visible tile range from the last drawVisibleTiles; lastRow and lastColumn are exclusive.
	 */
	private int firstColumn;
	private int firstRow;
	private int lastRow;
	private int lastColumn;
	private int activeCount;
	/**
	 * When set, render only fills the area black.
	 */
	public static boolean skipRender;
	private NpcSprite viewTarget;
	private Vector pendingObjects;
	/**
	 * Loaded sprites and images keyed by their names, so objects that repeat a name share one
	 * instance.
	 */
	private Hashtable resourceCache;

	private TileMap()
	{
		this.activeObjects = new MapObject[10];
		this.topObjects = new Vector();
		this.backObjects = new Vector();
		this.pendingObjects = new Vector(5);
		this.resourceCache = new Hashtable();
		this.camera = new Camera(this);
	}

	public final boolean collidesWith(MapObject obj)
	{
		return this.collidesWithAt(obj, 0);
	}

	/**
	 * Tests the sprite's box at the given frame against blocked cells, starting one tile above and
	 * to the left of its corner and clamping at 0. For x 40 and w 20, the columns tested are 1 to
	 * 4.
	 */
	public final boolean collidesWithAt(MapObject obj, int frame)
	{
		MapSprite sprite;
		int x = (sprite = obj.asSprite()).getLeft(frame);
		int y = sprite.getTop(frame);
		int w = sprite.getSpanX(frame);
		int h = sprite.getSpanY(frame);
		int startColumn = x / 16 - 1;
		int startRow = y / 16 - 1;
		if (startColumn < 0)
		{
			startColumn = 0;
		}

		if (startRow < 0)
		{
			startRow = 0;
		}

		// Spans w/16+3 columns and h/16+3 rows from that start, e.g. w=20 gives 4 columns.
		int colSpan = w / 16 + 3;
		int rowSpan = h / 16 + 3;

		// only the tiles inside the last drawn view are tested
		for (int row = startRow;
		        row < startRow + rowSpan && row < this.lastRow; row++)
			for (int column = startColumn;
			        column < startColumn + colSpan && column < this.lastColumn; column++)
			{
				// Blocked cells count only if their 16-pixel square actually overlaps the box.
				if (this.blocked[row][column] && GraphicsUtil.intersects(x, y, w, h, column * 16, row * 16, 16, 16))
				{
					return true;
				}
			}

		return false;
	}

	private final void drawLayer(Graphics graphics, int row, int column, int screenX, int screenY)
	{
		// Layers draw in order, so higher layers cover lower ones.
		for (int layer = 0; layer < this.layerCount; layer++)
		{
			int index = row * this.mapColumns + column;

			if (this.tileIds[layer][index] > 0)
			{
				int transform = 0;

				// Flags 1 to 5 become transform codes 2, 3, 6, 5 and 1; any other flag draws
				// untransformed.
				switch (this.tileFlags[layer][index])
				{
					default:
						break;

					case 1:
						transform = 2;
						break;

					case 2:
						transform = 3;
						break;

					case 3:
						transform = 6;
						break;

					case 4:
						transform = 5;
						break;

					case 5:
						transform = 1;
				}

				// Map pixel position minus the camera corner gives the screen position, and the
				// stored id minus one is the frame.
				GraphicsUtil.drawFrameTransformed(graphics, this.tileImages[this.tileSets[layer][index]], screenX - this.camera.getLeft(), screenY - this.camera.getTop(), 16, 16, transform, this.tileIds[layer][index] - 1, 0);
			}
		}
	}

	public final void render(Graphics graphics)
	{
		if (skipRender)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			return;
		}

		// Tiles go first because drawVisibleTiles sets the clip and the visible range that later
		// steps use.
		this.drawVisibleTiles(graphics);
		for (int i = 0; i < this.backObjects.size(); i++)
		{
			MapObject obj;
			(obj = (MapObject) this.backObjects.elementAt(i)).updateVisibility(this.camera);
			obj.render(graphics);
		}

		// Sorting just before drawing makes lower-priority active objects draw first, so higher
		// ones appear on top.
		this.updateObjects();
		for (int i = 0; i < this.activeCount; i++)
		{
			this.activeObjects[i].render(graphics);
		}

		for (int i = 0; i < this.topObjects.size(); i++)
		{
			MapObject obj;
			(obj = (MapObject) this.topObjects.elementAt(i)).updateVisibility(this.camera);
			obj.render(graphics);
		}

	}

	/**
	 * For each active object in view, swaps it with any later active, in-view object of lower
	 * priority, which moves lower priorities toward the front.
	 */
	private final void updateObjects()
	{
		for (int i = 0; i < this.activeCount; i++)
		{
			this.activeObjects[i].updateVisibility(this.camera);
			if (this.activeObjects[i].isActive() && this.activeObjects[i].isInView())
			{
				for (int j = this.activeCount - 1; j > i; j--)
				{
					if (this.activeObjects[j].isActive() && this.activeObjects[j].isInView() && this.activeObjects[i].getPriority() > this.activeObjects[j].getPriority())
					{
						MapObject tmp = this.activeObjects[i];
						this.activeObjects[i] = this.activeObjects[j];
						this.activeObjects[j] = tmp;
					}
				}
			}
		}

	}

	private final void drawVisibleTiles(Graphics graphics)
	{
		int left = this.camera.getLeft();
		int top = this.camera.getTop();
		int width = this.camera.getWidth();
		int height = this.camera.getHeight();
		// The range rounds the camera corner down to whole tiles. For a width of 100, 100/16+1 =
		// 7, and the remainder 4 adds one more, so 8 columns are drawn; the ends are clamped to
		// the map size.
		this.firstColumn = left / 16;
		this.firstRow = top / 16;
		if (this.firstRow < 0)
		{
			this.firstRow = 0;
		}

		if (this.firstColumn < 0)
		{
			this.firstColumn = 0;
		}

		int tilesWide = width / 16 + 1;
		int tilesHigh = height / 16 + 1;
		int columnSpan = width % 16 == 0 ? tilesWide : tilesWide + 1;
		int rowSpan = height % 16 == 0 ? tilesHigh : tilesHigh + 1;
		this.lastRow = this.firstRow + rowSpan;
		this.lastColumn = this.firstColumn + columnSpan;
		if (this.lastRow > this.mapRows)
		{
			this.lastRow = this.mapRows;
		}

		if (this.lastColumn > this.mapColumns)
		{
			this.lastColumn = this.mapColumns;
		}

		// x and y are map pixel coordinates; drawLayer subtracts the camera offset.
		int x = this.firstColumn * 16;
		int y = this.firstRow * 16;

		for (int row = this.firstRow; row < this.lastRow; row++)
		{
			for (int column = this.firstColumn; column < this.lastColumn; column++)
			{
				this.drawLayer(graphics, row, column, x, y);
				x += 16;
			}

			x = this.firstColumn * 16;
			y += 16;
		}

		// Leaves the clip set to the view for the objects drawn after the tiles.
		graphics.setClip(0, 0, width, height);
	}

	/**
	 * Layout read in order: width and height shorts, tile image names, a section count, a layer
	 * count, then each section led by a type byte (0 a tile layer, 1 an object list, 2 a blocked
	 * grid). Returns null if reading fails with an IOException.
	 */
	public static final TileMap load(int id)
	{
		try
		{
			MapResource resource;
			DataInputStream stream = GraphicsUtil.toDataStream(GraphicsUtil.toInputStream((resource = MapResource.load(id)).getData()));
			TileMap map;
			(map = new TileMap()).path = resource.name;
			short width = stream.readShort();
			short height = stream.readShort();
			map.cellCount = width * height;
			map.readTileImages(stream);
			byte sectionCount = stream.readByte();
			map.layerCount = stream.readByte();
			System.out.println(new StringBuffer().append("data.size()").append(sectionCount).append("tilecount").append(map.layerCount).toString());
			map.tileIds = new short[map.layerCount][map.cellCount];
			map.tileSets = new byte[map.layerCount][map.cellCount];
			map.tileFlags = new byte[map.layerCount][map.cellCount];
			int layerIndex = 0;

			for (int section = 0; section < sectionCount; section++)
			{
				switch (stream.readByte())
				{
					default:
						break;

					case 0:
						// each cell: transform flags in the top bits, tile id in the low 11 bits
						for (int cell = 0; cell < map.cellCount; cell++)
						{
							short packed = stream.readShort();
							map.tileFlags[layerIndex][cell] = (byte) (packed >>> 11);
							int tileValue = packed & 2047;
							map.tileIds[layerIndex][cell] = (short) (tileValue & 2047);
							map.tileSets[layerIndex][cell] = (byte) (tileValue >>> 11 & 255);
						}
						// Each type 0 section fills the next layer, so layerCount such sections
						// are expected.
						layerIndex++;
						break;

					case 1:
					{
						short objectCount = stream.readShort();
						System.out.println(new StringBuffer().append("objectSize").append(objectCount).toString());
						for (int n = 0; n < objectCount; n++)
						{
							MapObject object = (MapObject) null;
							byte objectType = stream.readByte();
							System.out.println(new StringBuffer().append("objectType").append(objectType).append("iii").append(n).toString());
							switch (objectType)
							{
								case 0:
									object = readPlaceable(stream, map);
									break;

								case 1:
									object = readImageObject(stream, map);
							}

							// Objects whose type byte is not 0 or 1, or whose reading failed, are
							// skipped.
							if (object != null)
							{
								map.addObject(object);
							}
						}
					}
					break;

					case 2:
						// One boolean per cell, read row by row.
						map.blocked = new boolean[height][width];
						for (int row = 0; row < height; row++)
							for (int column = 0; column < width; column++)
							{
								map.blocked[row][column] = stream.readBoolean();
							}

				}
			}

			// Sizes are stored only after all sections are read; drawing and collision clamp
			// against them.
			map.mapColumns = width;
			map.mapRows = height;
			map.pixelWidth = width * 16;
			map.pixelHeight = height * 16;
			stream.close();
			Runtime.getRuntime().gc();
			return map;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads two resource names, then a kind byte, a variant byte and an x and y short. The sprite
	 * is cached under the two names joined together.
	 */
	private static final MapObject readPlaceable(DataInputStream stream, TileMap map)
	{
		MapObject placeholder = (MapObject) null;

		try
		{
			String s = stream.readUTF();
			String s1 = stream.readUTF();
			MapSprite sprite;

			if ((sprite = (MapSprite) map.resourceCache.get(new StringBuffer().append(s).append(s1).toString())) == null)
			{
				System.out.println(new StringBuffer().append("元素：").append(s).append(s1).toString());
				sprite = new MapSprite(new StringBuffer().append("/res/map/resource/").append(s1).toString(), new StringBuffer().append("/res/map/resource/").append(s).toString());
				map.resourceCache.put(new StringBuffer().append(s).append(s1).toString(), sprite);
			}

			PlaceableObject placeable;
			(placeable = new PlaceableObject()).kind = stream.readByte();
			placeable.sprite = sprite;
			placeable.variant = stream.readByte();
			// positions are stored with an offset of 500
			placeable.setPosition((stream.readShort() - 500) * 16 / 16, (stream.readShort() - 500) * 16 / 16);
			return placeable;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads an image name, then repeat mode, frame count, kind and position; images are cached
	 * under their name.
	 */
	private static final MapObject readImageObject(DataInputStream stream, TileMap map)
	{
		MapObject placeholder = (MapObject) null;

		try
		{
			String s = stream.readUTF();
			Image image;
			if ((image = (Image) map.resourceCache.get(s)) == null)
			{
				System.out.println(new StringBuffer().append("元素：").append(s).toString());
				image = GraphicsUtil.loadImage(new StringBuffer().append("/res/map/resource/").append(s).toString());
				map.resourceCache.put(s, image);
			}

			AnimatedSprite2 imageObject;
			(imageObject = new AnimatedSprite2()).repeatMode = stream.readByte();
			imageObject.setFrameCount(stream.readByte());
			imageObject.image = image;
			imageObject.kind = stream.readByte();
			imageObject.setPosition((stream.readShort() - 500) * 16 / 16, (stream.readShort() - 500) * 16 / 16);
			return imageObject;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a count byte and then that many names, loading each from /res/map/resource/.
	 */
	private final void readTileImages(DataInputStream stream) throws IOException
	{
		byte count = stream.readByte();
		if (this.tileImages != null)
		{
			// images already loaded: skip the names
			for (int i = 0; i < count; i++)
			{
				stream.readUTF();
			}
		}
		else
		{
			this.tileImages = new Image[count];
			for (int i = 0; i < count; i++)
			{
				String s = stream.readUTF();
				this.tileImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("/res/map/resource/").append(s).toString());
				System.out.println(new StringBuffer().append("图素：").append(s).toString());
			}

		}
	}

	public final void addObject(MapObject obj)
	{
		// Kind 0 goes behind the active objects, kind 1 into the sorted active array, kinds 2 and
		// 3 on top; other kinds are ignored.
		switch (obj.getKind())
		{
			default:
				break;

			case 0:
				this.backObjects.addElement(obj);
				break;

			case 1:
				if (this.activeCount == this.activeObjects.length)
				{
					// Grows by 5; a full array of 10 becomes 15.
					MapObject[] grown = new MapObject[this.activeCount + 5];
					System.arraycopy(this.activeObjects, 0, grown, 0, this.activeCount);
					this.activeObjects = grown;
				}

				this.activeObjects[this.activeCount] = obj;
				this.activeCount++;
				break;

			case 2:
			case 3:
				this.topObjects.addElement(obj);
		}

	}

	public final void removeObject(MapObject obj)
	{
		if (obj == null)
		{
			return;
		}
		else
		{
			switch (obj.getKind())
			{
				default:
					break;

				case 0:
				{
					this.backObjects.removeElement(obj);
					return;
				}

				// Finds the entry with equals, shifts every later entry left by one and clears the
				// slot freed at the end.
				case 1:
				{
					MapObject[] active = this.activeObjects;
					boolean found = false;

					for (int j = 0; j < this.activeCount; j++)
					{
						MapObject current = active[j];

						if (found)
						{
							active[j] = active[j + 1];

						}
						else if (current.equals(obj))
						{
							found = true;
							this.activeCount--;

							if (j != this.activeCount)
							{
								active[j] = active[j + 1];
							}
						}
					}

					if (found)
					{
						active[this.activeCount] = (MapObject) null;

					}

					break;
				}

				case 2:
				case 3:
				{
					this.topObjects.removeElement(obj);
				}
			}

		}
	}

	/**
	 * Stores the target and then moves the camera to it at once.
	 */
	public final void setViewTarget(NpcSprite target)
	{
		this.viewTarget = target;
		this.updateCamera();
	}

	public final void updateCamera()
	{
		this.camera.follow(this.viewTarget, this.pixelWidth, this.pixelHeight);
	}

	/**
	 * Drops the arrays and cache; the map cannot be drawn after this.
	 */
	public final void release()
	{
		this.activeObjects = (MapObject[]) null;
		this.resourceCache.clear();
		this.resourceCache = null;
		this.pendingObjects.removeAllElements();
		this.pendingObjects = null;
		this.blocked = (boolean[][]) null;
		this.tileIds = (short[][]) null;
		this.tileImages = (Image[]) null;
		System.gc();
	}
}
