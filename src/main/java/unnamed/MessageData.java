package unnamed;

/** Data of a TaskPanel popup. */
public final class MessageData {
	/** pages of text */
	public String[] lines;
	/** 1 bubble, 2 option list, 4 task picker, 5 full screen, 6 yes/no, 7 press OK */
	public byte style = 1;
	/** 2 key driven, 1 advances by itself every interval ms */
	public int type = 2;
	public int interval;
	/** answer code per option (styles 4 and 6) */
	public int[] answers;
	/** opcode of the popup (ListMenu) */
	public byte action;
}
