/*
 * A plain holder of parallel grids of ints and strings plus size fields; index and selected start
 * at -1.
 */
package unnamed;

public final class DataTable
{
	public int width;
	public int height;
	public int size;
	public int[][] values;
	public int[][] counts;
	public int[][] ids;
	public String[][] texts;
	public String[][][] nestedTexts;
	public int[][] flags;
	public int index;
	public int selected;

	public DataTable()
	{
		index = -1;
		selected = -1;
	}
}
