/*
 * Runs an in-game purchase paid by sending SMS messages, as a small state machine kept in the
 * static state field. startPurchase picks the opening screen, onKeyPressed moves between screens
 * on soft-key and scroll codes, and paint draws the screen for the current state. onMessage moves
 * the flow on when SmsSender reports the result of a send. Gate settings (command prefix,
 * destination number, message text, price) come from a static cache, an RMS record or a bundled
 * resource, and initCommands expands them into one entry per message. Progress lives in RMS
 * stores, each rewritten as a single record: messages already sent per product code, the last
 * promotion date, and the buy-N-get-M-free counters.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Passes itself to SmsSender.start2 as the MessageListener, so the result of each send arrives in
 * onMessage. The separate listener field receives the final outcome: 0 with empty text on success,
 * or 1 with a reason when the user leaves or no SIM is found.
 */
public final class PaymentScreen implements MessageListener {
    /**
     * startPurchase sets this to 1. When it is 1, each message body is the gate prefix at the
     * current index followed by commands[0]; otherwise commands[sentCount] is sent as it is.
     */
    private byte sendMode;
    private String message = null;
    /**
     * These are static, so setSize on any instance changes the layout of every instance; 176 by
     * 208 holds until setSize is called.
     */
    private static short screenWidth = 176;
    private static short screenHeight = 208;
    /**
     * Parallel static arrays of equal length, one slot per SMS to send. initCommands fills every
     * slot with the same gate values, and leaves all three null when there is no gate text or the
     * price gives zero messages.
     */
    private static String[] precmds;
    private static String[] numbers;
    private static String[] messages;
    /**
     * Index of the next message to send. It is restored from the sendtimes record per product
     * code, so an interrupted purchase resumes where it stopped. It is a byte, as is the count
     * that is saved.
     */
    private byte sentCount;
    private int sessionCode;
    private String gameId;
    private String channelId;
    private String serverId;
    private String payId;
    /**
     * Current screen number; 0 is idle. Being static, all instances share one flow. It also
     * indexes cursors, so it must stay below 14.
     */
    private static byte state;
    private boolean promotionFlag;
    private String statusText;
    private String pendingText;
    private String failText;
    private String retryText;
    private String unpaidText;
    private String successText;
    private MessageListener listener;
    private String[] commands;
    /**
     * Scroll offset into wrappedLines for each state value, so each screen keeps its own position
     * in its text.
     */
    private byte[] cursors;
    /**
     * Number of text lines between the top and bottom bars. With a 16-pixel font on a 208-pixel
     * screen this is (208 - 20 * 2) / 16 = 10.
     */
    private short linesPerPage;
    /**
     * Lines of the text that drawText last wrapped. onKeyPressed reads it for its scroll limits,
     * so those limits follow what the previous paint drew.
     */
    private String[] wrappedLines;
    private int retryCount;
    private AkClosure promotionTask;
    private boolean softKeysSwapped;
    private int textColor;
    private int accentColor;
    private int dimColor;
    private boolean showHint;
    private String scrollPrompt;
    private String[] hintLines;
    private String productCode;
    /**
     * recordKeys holds product codes and recordValues the matching sent counts at the same index.
     * Both stay null until loadRecords or saveRecordValue adds an entry.
     */
    private String[] recordKeys;
    private byte[] recordValues;
    private String gateRecordName;
    private String sendTimesRecordName;
    private Image logoImage;
    private Image topBarBack;
    private Image urlImage;
    private Image bottomBarImage;
    /**
     * Y position where the text area starts: the top-bar image height plus 2, or 31 when there is
     * no image.
     */
    private byte topBarHeight;
    /**
     * Passed to initCommands as the purchase amount, so it decides how many messages are needed
     * relative to the gate price.
     */
    public short itemIndex;
    /**
     * Gate configuration text shared by all instances. Once it is set, initCommands skips the RMS
     * and resource lookups.
     */
    private static String gateInfo;
    // SMS center number fragments by region; the first entry of each row is the region name
    private static String[][] provinceNumbers = new String[][]{
        {"联通", "86130"}, 
        {"北京", "1380010"}, 
        {"天津", "1380022"}, 
        {"河北", "1380031", "1380033"},
        {"山西", "1380035", "1380034"}, 
        {"内蒙古", "1380047", "1380048"}, 
        {"辽宁", "1380024", "1380041", "1380042"},
        {"吉林", "1380043"}, 
        {"黑龙江", "1380045"}, 
        {"上海", "1380021", "1380024"},
        {"江苏", "1380051", "1380025", "1380052"}, 
        {"浙江", "1380057", "1380058"}, 
        {"安徽", "1380055", "1380056"},
        {"福建", "1380059"}, 
        {"江西", "1380079", "1380070"}, 
        {"山东", "1380053", "1380063", "1380054"}, 
        {"河南", "1380037", "1380039"},
        {"湖北", "1380027", "1380071", "1380072"}, 
        {"湖南", "1380073", "1380074"}, 
        {"广东", "1380020", "1380075", "1380076", "1380066"},
        {"广西", "1380077"}, 
        {"海南", "1380089"}, 
        {"重庆", "1380023"}, 
        {"四川", "1380028", "1380081", "1380082", "1380083"},
        {"贵州", "1380085"}, 
        {"云南", "1380087", "1380088"}, 
        {"陕西", "1380029", "1380091"},
        {"甘肃", "1380093", "1380094"}, 
        {"青海", "1380097"}, 
        {"宁夏", "1380095"}, 
        {"新疆", "1380099", "1380090"}
    };
    /**
     * Raw SMS center number read in detectProvince. province receives the label from column 0 of
     * the matching provinceNumbers row and is used as a lookup key in loadGateFromResource.
     */
    private String smscNumber;
    private String province;
    /**
     * Counters for the buy-N-get-M-free promotion. buyPerCycle paid purchases earn freePerCycle
     * free ones, and boughtInCycle and freeGiven track progress in the current cycle. All four are
     * zero when no promotion applies today, and they are saved together in handselRecord.
     */
    private int buyPerCycle;
    private int freePerCycle;
    private int boughtInCycle;
    private int freeGiven;

    /**
     * Reads cid, sid, gid and pid from the application properties. cid, gid and pid get fixed
     * defaults when missing or empty; sid may stay null and is then left out of the command text.
     * Layout values are computed from ResUtil.fontHeight as it stands at construction.
     */
    public PaymentScreen(MIDlet midlet) {
        this.textColor = 16777215;
        this.accentColor = 0;
        this.dimColor = 7368816;
        this.scrollPrompt = "请按下滚动看完再确定";
        this.gateRecordName = "onegateinfo";
        this.sendTimesRecordName = "sendtimes";
        this.channelId = midlet.getAppProperty("cid");
        this.serverId = midlet.getAppProperty("sid");
        this.gameId = midlet.getAppProperty("gid");
        this.payId = midlet.getAppProperty("pid");
        if (this.channelId == null || this.channelId.equals("")) {
            this.channelId = "18";
        }

        if (this.gameId == null || this.gameId.equals("")) {
            this.gameId = "100";
        }

        if (this.payId == null || this.payId.equals("")) {
            this.payId = "01";
        }

        this.pendingText = "获取优惠活动过程未完成，按右软键返回继续抽奖，按左软键放弃抽奖继续下一步购买流程。";
        this.failText = "网络获取优惠活动失败，按右软键重试，按左软键放弃优惠活动继续下一步购买流程。";
        this.retryText = "重试失败，可能因为网络权限暂时被禁，下一次进入游戏可以恢复，按左软键放弃优惠活动继续下一步购买流程。";
        this.unpaidText = "您还未完成付费，请不要退出。按右软键返回继续购买，按左软键退出购买。";
        this.successText = "恭喜你购买成功,感谢您对蓝海游戏的支持！按右软键返回享受更多精彩内容。";
        this.listener = null;
        this.cursors = new byte[14];
        this.linesPerPage = (short)((screenHeight - (ResUtil.fontHeight + 4) * 2) / ResUtil.fontHeight);
        // The scroll prompt is wrapped to the screen width minus an 8-pixel margin. paint shows it
        // as an overlay when confirm is pressed before the text has been read to its end.
        this.hintLines = ResUtil.splitAndFilter(this.scrollPrompt, "\n", screenWidth - 8);
        // Loads the saved per-product sent counts once. loadRecords appends to the arrays, so each
        // further call would add the same pairs again.
        this.loadRecords();
        this.logoImage = ResUtil.loadImage("/ui/topbar_logo.gf");
        this.topBarBack = ResUtil.loadImage("/ui/topbar_back.gf");
        this.urlImage = ResUtil.loadImage("/ui/topbar_url.gf");
        this.bottomBarImage = ResUtil.loadImage("/ui/bottom_back.gf");
        if (this.topBarBack != null) {
            // The text area starts just below the tiled top-bar image, with a 2-pixel gap.
            this.topBarHeight = (byte)(this.topBarBack.getHeight() + 2);
        } else {
            this.topBarHeight = 31;
        }

        if (this.urlImage == null) {
            // Without the url image, the success text switches to a more generic wording.
            this.successText = "恭喜你购买成功,感谢您对我们游戏的支持！按右软键返回享受更多精彩内容。";
        }

    }

    /**
     * Call this when the display size changes. It recomputes lines per page and rewraps the scroll
     * prompt for the new width; the size fields are static, so every instance sees the change.
     */
    public final void setSize(int width, int height) {
        screenWidth = (short)width;
        screenHeight = (short)height;
        this.linesPerPage = (short)((screenHeight - (ResUtil.fontHeight + 4) * 2) / ResUtil.fontHeight);
        this.hintLines = ResUtil.splitAndFilter(this.scrollPrompt, "\n", screenWidth - 8);
    }

    // True when no lottery date is stored or today is after the stored date
    private final boolean isLotteryDue() {
        RecordStore store = null;
        byte[] data = null;
        boolean due = true;

        try {
            // The store is opened without creating it. If it is missing,
            // RecordStoreNotFoundException is swallowed, data stays null and the method returns
            // true, so a first run always offers the promotion.
            store = RecordStore.openRecordStore("lotteryDate", false);
            if (store != null) {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                if (records.hasNextElement()) {
                    data = store.getRecord(records.nextRecordId());
                }
            }

            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }

        if (data != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
                // The record holds a short year, a 1-based month byte and a day byte, as written
                // by saveLotteryDate. Calendar months are 0-based, hence month - 1.
                short year = in.readShort();
                byte month = in.readByte();
                byte day = in.readByte();
                Calendar saved;
                (saved = Calendar.getInstance()).set(1, year);
                saved.set(2, month - 1);
                saved.set(5, day);
                // Calendar fields 10, 12, 13 and 14 are HOUR, MINUTE, SECOND and MILLISECOND. The
                // same fields are cleared on both calendars before they are compared.
                saved.set(10, 0);
                saved.set(12, 0);
                saved.set(13, 0);
                saved.set(14, 0);
                Calendar today = Calendar.getInstance();
                today.set(10, 0);
                today.set(12, 0);
                today.set(13, 0);
                today.set(14, 0);
                // Strictly after, so a stored date equal to today gives false. A failed read
                // leaves due at true.
                due = today.after(saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return due;
    }

    // True when the stored lottery date is today
    private final boolean isLotteryToday() {
        RecordStore store = null;
        byte[] data = null;
        // Reads the same record and layout as isLotteryDue, but starts from false: a missing store
        // or unreadable record means not today.
        boolean today = false;

        try {
            store = RecordStore.openRecordStore("lotteryDate", false);
            if (store != null) {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                if (records.hasNextElement()) {
                    data = store.getRecord(records.nextRecordId());
                }
            }

            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }

        if (data != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
                short year = in.readShort();
                byte month = in.readByte();
                byte day = in.readByte();
                Calendar saved;
                (saved = Calendar.getInstance()).set(1, year);
                saved.set(2, month - 1);
                saved.set(5, day);
                saved.set(10, 0);
                saved.set(12, 0);
                saved.set(13, 0);
                saved.set(14, 0);
                Calendar now = Calendar.getInstance();
                now.set(10, 0);
                now.set(12, 0);
                now.set(13, 0);
                now.set(14, 0);
                // Calendar.equals compares the whole calendar state, which is why both sides go
                // through identical field clearing first.
                today = now.equals(saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return today;
    }

    /**
     * Restores the promotion counters only when the stored promotion date is today. Otherwise, or
     * when the record is missing or too short, all four reset to zero. The result is always
     * written back through saveHandsel, so the counters of an earlier day are wiped on the first
     * load after it.
     */
    private final void loadHandsel() {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore("handselRecord", false);
            if (store != null) {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                if (records.hasNextElement()) {
                    data = store.getRecord(records.nextRecordId());
                }
            }

            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }

        if (data != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
                if (this.isLotteryToday()) {
                    // Read order matches saveHandsel. For example, bytes 3,1,3,0 saved today mean
                    // buy 3 get 1 with 3 already bought, which sends the callers to the free-item
                    // screen.
                    this.buyPerCycle = in.readByte();
                    this.freePerCycle = in.readByte();
                    this.boughtInCycle = in.readByte();
                    this.freeGiven = in.readByte();
                } else {
                    this.buyPerCycle = 0;
                    this.freePerCycle = 0;
                    this.boughtInCycle = 0;
                    this.freeGiven = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.buyPerCycle = 0;
                this.freePerCycle = 0;
                this.boughtInCycle = 0;
                this.freeGiven = 0;
            }
        } else {
            this.buyPerCycle = 0;
            this.freePerCycle = 0;
            this.boughtInCycle = 0;
            this.freeGiven = 0;
        }

        this.saveHandsel();
    }

    /**
     * Receives the outcome of one SMS send. Result 0 counts the message; it returns to the confirm
     * screen with its scroll reset while messages remain, or goes to success once sentCount
     * reaches the total. Result 2 shows the permission failure screen (10) and any other value the
     * general failure screen (11). For example, with 3 messages and sentCount 2, result 0 makes it
     * 3 and shows success.
     */
    public final void onMessage(int result, String text) {
        if (result == 0) {
            ++this.sentCount;
            if (this.sentCount < messages.length) {
                state = 6;
                this.cursors[6] = 0;
            } else {
                state = 9;
            }
        } else if (result == 2) {
            state = 10;
        } else {
            state = 11;
        }

    }

    /**
     * Reads the bundled gate text and looks up province as a key, falling back to the "default"
     * key when that value is not positive. The gate block is the text between "gateN:" and
     * "gateNEnd"; a province value of 3 takes the text between "gate3:" and "gate3End". Returns
     * false only when the resource cannot be read, and needs province set by detectProvince.
     */
    private final boolean loadGateFromResource() {
        String config;
        if ((config = ResUtil.readTextResource("/ui/gate.bin")) != null) {
            int provinceGate = ResUtil.parseInt(ResUtil.getConfigValue(config, this.province));
            int defaultGate = ResUtil.getConfigInt(config, "default");
            int gate;
            if (provinceGate > 0) {
                gate = provinceGate;
                System.out.println("从本地文件获得通道" + gate + "信息");
                gateInfo = ResUtil.extractBetween(config, "gate" + gate + ":", "gate" + gate + "End");
            } else {
                gate = defaultGate;
                System.out.println("从本地文件获得默认通道" + defaultGate + "信息");
                gateInfo = ResUtil.extractBetween(config, "gate" + gate + ":", "gate" + gate + "End");
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the WMA system property for the SMS center number and matches it against
     * provinceNumbers, searching each row's fragments with indexOf; the first row with any hit
     * supplies its column-0 label. A null property gives one fixed label and no match another.
     * Returns false only when an exception is thrown, which startPurchase treats as having no SIM.
     */
    private final boolean detectProvince() {
        try {
            this.smscNumber = System.getProperty("wireless.messaging.sms.smsc");
            System.out.println("获取短信中心号码" + this.smscNumber);
            if (this.smscNumber != null) {
                for(int row = 0; row < provinceNumbers.length; ++row) {
                    // Column 0 holds the label, so the search starts at column 1. "1380024"
                    // appears in two rows, and the earlier row wins.
                    for(int col = 1; col < provinceNumbers[row].length; ++col) {
                        if (this.smscNumber.indexOf(provinceNumbers[row][col]) != -1) {
                            this.province = provinceNumbers[row][0];
                            break;
                        }
                    }

                    // The inner break leaves only the fragment loop; this check also ends the row
                    // loop so the first match is kept.
                    if (this.province != null) {
                        break;
                    }
                }
            } else {
                this.province = "电信";
            }

            if (this.province == null) {
                this.province = "未知";
            }

            System.out.println("判断手机所在地：" + this.province);
            return true;
        } catch (Exception e) {
            System.out.println("没有插SIM卡或手机为离线状态");
            return false;
        }
    }

    /**
     * Reads the single UTF string that saveGateInfo stores in the onegateinfo store into the
     * static cache. A missing store or unreadable record leaves gateInfo as it was.
     */
    private final void loadGateInfo() {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(this.gateRecordName, false);
            if (store != null) {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                if (records.hasNextElement()) {
                    data = store.getRecord(records.nextRecordId());
                }
            }

            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }

        if (data != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
                gateInfo = in.readUTF();
                System.out.println("从rms获得通道");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears the three static arrays, finds gate text (cache, then RMS, then the bundled resource)
     * and builds one entry per message. It returns true whenever gate text exists, even when the
     * count is zero and the arrays stay null, so callers test precmds rather than the return
     * value.
     */
    private final boolean initCommands(int amount) {
        precmds = null;
        numbers = null;
        messages = null;
        if (gateInfo == null) {
            this.loadGateInfo();
            if (gateInfo == null) {
                this.loadGateFromResource();
            }
        }

        if (gateInfo != null) {
            String precmd = ResUtil.getConfigValue(gateInfo, "precmd");
            String number = ResUtil.getConfigValue(gateInfo, "number");
            String msg = ResUtil.getConfigValue(gateInfo, "msg");
            int price;
            // A price below 100 is taken as whole units and multiplied by 100, so "2" and "200"
            // give the same price.
            if ((price = ResUtil.parseInt(ResUtil.getConfigValue(gateInfo, "price"))) < 100) {
                price *= 100;
            }

            int count;
            // The amount is scaled the same way. Amount 4 or 400 with price 200 both give 2
            // messages, and integer division drops any remainder: 500 also gives 2.
            if (amount >= 100) {
                count = amount / price;
            } else {
                count = amount * 100 / price;
            }

            if (count > 0) {
                precmds = new String[count];
                numbers = new String[count];
                messages = new String[count];

                // Every slot gets identical values; only the number of slots varies with the
                // amount.
                for(int i = 0; i < precmds.length; ++i) {
                    precmds[i] = precmd;
                    numbers[i] = number;
                    messages[i] = msg;
                }
            }

            return true;
        } else {
            System.out.println("获取失败");
            return false;
        }
    }

    /**
     * Linear search of the loaded keys. Returns the stored count for the first matching product
     * code, or 0 when the code is absent or nothing is loaded.
     */
    private final int getSentCount(String key) {
        for(int i = 0; this.recordKeys != null && i < this.recordKeys.length; ++i) {
            if (this.recordKeys[i].equals(key)) {
                return this.recordValues[i];
            }
        }

        return 0;
    }

    /**
     * Handles one key for the current state. Soft keys are compared with Limits.limitA and
     * Limits.limitB, while codes 1 and 6 move the current screen's scroll offset up and down. Any
     * key hides the scroll hint first.
     */
    public final void onKeyPressed(int key) {
        this.showHint = false;
        // Free-item screen. limitA goes straight to success, where limitB then advances the
        // promotion counters and reports success.
        if (state == 13) {
            if (key == Limits.limitA) {
                state = 9;
            }
        } else {
            // No-SIM screen. limitB reports failure to the listener and returns to idle.
            if (state == 12) {
                if (key == Limits.limitB) {
                    this.listener.onMessage(1, "无SIM卡");
                    state = 0;
                    return;
                }
            } else if (state == 1) {
                if (key == Limits.limitA) {
                    state = 3;
                    // A new request object is made each time the offer is accepted; retries from
                    // state 5 reuse this object.
                    this.promotionTask = new AkClosure(this);
                    this.promotionTask.sessionCode = this.sessionCode;
                    this.promotionTask.request(this.gameId, this.channelId, this.sessionCode);
                } else if (key == Limits.limitB) {
                    this.initCommands(this.itemIndex);
                    this.sentCount = (byte)this.getSentCount(this.productCode);
                    this.loadHandsel();
                    // For example, buy 3 get 1 with 3 bought and 0 free given qualifies; with 2
                    // bought it does not.
                    if (this.buyPerCycle > 0 && this.freePerCycle > 0 && this.boughtInCycle == this.buyPerCycle && this.freeGiven < this.freePerCycle) {
                        state = 13;
                    } else {
                        state = 6;
                    }
                }

                // On this screen, scrolling runs after the soft-key checks and indexes cursors
                // with the state as those checks may have changed it.
                if (key == 1) {
                    if (this.cursors[state] <= 0) {
                        return;
                    }

                    --this.cursors[state];
                } else {
                    // Scrolling down is allowed only while more than a page of lines lies below
                    // the offset: with 14 lines and 10 per page, the offset can reach 4.
                    if (key != 6 || this.wrappedLines == null || this.wrappedLines.length - this.cursors[state] <= this.linesPerPage) {
                        return;
                    }

                    ++this.cursors[state];
                }
            } else {
                // Promotion result screen showing statusText. limitA prepares the messages and
                // goes to confirm.
                if (state == 2) {
                    if (key == Limits.limitA) {
                        this.initCommands(this.itemIndex);
                        this.sentCount = (byte)this.getSentCount(this.productCode);
                        state = 6;
                    }
                } else if (state == 3) {
                    // Waiting for the promotion reply. limitB moves to the pending screen; no
                    // cancel is sent to the request.
                    if (key == Limits.limitB) {
                        state = 4;
                    }
                } else {
                    // Pending screen. limitB goes back to waiting with its scroll reset. limitA
                    // gives up the promotion and prepares the messages, showing the failure screen
                    // when no messages could be built.
                    if (state == 4) {
                        if (key == Limits.limitB) {
                            this.cursors[state] = 0;
                            state = 3;
                            return;
                        }

                        if (key == Limits.limitA) {
                            this.initCommands(this.itemIndex);
                            this.sentCount = (byte)this.getSentCount(this.productCode);
                            if (precmds != null) {
                                this.loadHandsel();
                                if (this.buyPerCycle > 0 && this.freePerCycle > 0 && this.boughtInCycle == this.buyPerCycle && this.freeGiven < this.freePerCycle) {
                                    state = 13;
                                    return;
                                }

                                state = 6;
                                return;
                            }

                            state = 11;
                            return;
                        }

                        if (key == 1) {
                            if (this.cursors[state] <= 0) {
                                return;
                            }

                            --this.cursors[state];
                            return;
                        }

                        if (key != 6 || this.wrappedLines == null || this.wrappedLines.length - this.cursors[state] <= this.linesPerPage) {
                            return;
                        }

                        ++this.cursors[state];
                        return;
                    }

                    // Promotion failure screen. limitA acts as on the pending screen. limitB
                    // counts a retry, which makes paint show the retry text, and sends the request
                    // again through the existing task.
                    if (state == 5) {
                        if (key == Limits.limitA) {
                            this.initCommands(this.itemIndex);
                            this.sentCount = (byte)this.getSentCount(this.productCode);
                            if (precmds != null) {
                                this.loadHandsel();
                                if (this.buyPerCycle > 0 && this.freePerCycle > 0 && this.boughtInCycle == this.buyPerCycle && this.freeGiven < this.freePerCycle) {
                                    state = 13;
                                    return;
                                }

                                state = 6;
                                return;
                            }

                            state = 11;
                            return;
                        }

                        if (key == Limits.limitB) {
                            this.cursors[state] = 0;
                            state = 3;
                            ++this.retryCount;
                            this.promotionTask.request(this.gameId, this.channelId, this.sessionCode);
                            return;
                        }

                        if (key == 1) {
                            if (this.cursors[state] <= 0) {
                                return;
                            }

                            --this.cursors[state];
                            return;
                        }

                        if (key != 6 || this.wrappedLines == null || this.wrappedLines.length - this.cursors[state] <= this.linesPerPage) {
                            return;
                        }

                        ++this.cursors[state];
                        return;
                    }

                    // Confirm screen for the next message.
                    if (state == 6) {
                        if (key == Limits.limitA) {
                            // The text must be scrolled to the end before confirming
                            if (this.wrappedLines != null && this.wrappedLines.length - this.cursors[state] > this.linesPerPage) {
                                // paint draws the hint overlay until the next key clears it.
                                this.showHint = true;
                                return;
                            }

                            // No message list means the gate text or price gave nothing to send.
                            if (precmds == null) {
                                state = 11;
                                return;
                            }

                            // The sending screen is set before the send starts; onMessage later
                            // moves on from it.
                            state = 7;
                            if (this.sendMode == 1) {
                                // In mode 1 the body is the gate prefix plus the single command,
                                // and numbers[sentCount] is the destination for this message.
                                SmsSender.start2(String.valueOf(String.valueOf(precmds[this.sentCount])).concat(String.valueOf(this.commands[0])), numbers[this.sentCount], this);
                                return;
                            }

                            SmsSender.start2(this.commands[this.sentCount], numbers[this.sentCount], this);
                            return;
                        }

                        // limitB opens the leave confirmation.
                        if (key == Limits.limitB) {
                            state = 8;
                            return;
                        }

                        if (key == 1) {
                            if (this.cursors[state] <= 0) {
                                return;
                            }

                            --this.cursors[state];
                            return;
                        }

                        if (key != 6 || this.wrappedLines == null || this.wrappedLines.length - this.cursors[state] <= this.linesPerPage) {
                            return;
                        }

                        ++this.cursors[state];
                        return;
                    }

                    // Leave confirmation. limitA saves a nonzero sentCount in the sendtimes record
                    // so the next attempt resumes, reports result 1 and goes idle. limitB returns
                    // to confirm.
                    if (state == 8) {
                        if (key == Limits.limitA) {
                            if (this.sentCount > 0) {
                                this.saveRecordValue(this.productCode, this.sentCount);
                            }

                            this.listener.onMessage(1, "用户退出付费");
                            state = 0;
                            return;
                        } else if (key == Limits.limitB) {
                            state = 6;
                            return;
                        }

                        if (key == 1) {
                            if (this.cursors[state] <= 0) {
                                return;
                            }

                            --this.cursors[state];
                            return;
                        }

                        if (key != 6 || this.wrappedLines == null || this.wrappedLines.length - this.cursors[state] <= this.linesPerPage) {
                            return;
                        }

                        ++this.cursors[state];
                        return;
                    }

                    // Success screen. limitB clears the saved sent count for the product, advances
                    // the promotion cycle and reports result 0.
                    if (state == 9) {
                        if (key == Limits.limitB) {
                            this.saveRecordValue(this.productCode, 0);
                            // Paid purchases are counted first. Once they reach buyPerCycle, each
                            // success counts a free item, and the cycle restarts when all free
                            // items are given. With buy 3 get 1, bought goes 1, 2, 3; the free
                            // success then sets freeGiven to 1 and both reset to 0.
                            if (this.buyPerCycle > 0 && this.freePerCycle > 0) {
                                if (this.boughtInCycle < this.buyPerCycle) {
                                    ++this.boughtInCycle;
                                } else if (this.boughtInCycle >= this.buyPerCycle) {
                                    if (this.freeGiven < this.freePerCycle) {
                                        ++this.freeGiven;
                                    }

                                    if (this.freeGiven >= this.freePerCycle) {
                                        this.boughtInCycle = 0;
                                        this.freeGiven = 0;
                                    }
                                }

                                this.saveHandsel();
                            }

                            this.listener.onMessage(0, "");
                            state = 0;
                            return;
                        }

                        if (key == 1) {
                            if (this.cursors[state] <= 0) {
                                return;
                            }

                            --this.cursors[state];
                            return;
                        }

                        if (key != 6 || this.wrappedLines == null || this.wrappedLines.length - this.cursors[state] <= this.linesPerPage) {
                            return;
                        }

                        ++this.cursors[state];
                        return;
                    }

                    // Failure screens. limitB returns to confirm to retry the same message index.
                    if (state == 10 || state == 11) {
                        if (key == Limits.limitB) {
                            state = 6;
                            return;
                        }

                        if (key == 1) {
                            if (this.cursors[state] <= 0) {
                                return;
                            }

                            --this.cursors[state];
                            return;
                        }

                        if (key != 6 || this.wrappedLines == null || this.wrappedLines.length - this.cursors[state] <= this.linesPerPage) {
                            return;
                        }

                        ++this.cursors[state];
                        return;
                    }
                }
            }
        }

    }

    /**
     * Clears the screen, draws the bars, then the text and soft-key labels for the current state;
     * softKeysSwapped chooses which edge each label sits at. A label's y is screenHeight - (29 -
     * fontHeight) / 2 with a bottom anchor, which centers it in a 29-pixel bottom bar: with a
     * 16-pixel font on a 208-pixel screen that is 202.
     */
    public final void paint(Graphics g) {
        g.setFont(ResUtil.font);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(4077616);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.drawBars(g);
        if (state == 13) {
            this.drawText(g, "您参加了今天买" + this.buyPerCycle + "送" + this.freePerCycle + "的优惠活动，之前已购买了" + this.boughtInCycle + "条计费点，因此本条计费点免费，按继续直接免费获得。", true, true);
            g.setColor(this.accentColor);
            if (!this.softKeysSwapped) {
                // In MIDP Graphics, anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
                g.drawString("继续", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
            } else {
                g.drawString("继续", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
            }
        } else {
            if (state == 12) {
                this.drawText(g, "手机没插SIM卡或无信号，无法继续购买。", true, false);
                g.setColor(this.accentColor);
                if (!this.softKeysSwapped) {
                    g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                } else {
                    g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                }
            } else if (state == 1) {
                this.drawText(g, "尊敬的玩家！您有每天一次的网络获取计费点优惠的机会(使用网络流量不到1K)，可获得当天购买计费点的优惠奖励，节假日或新游戏上市时会有更大优惠，切勿错过！", true, true);
                g.setColor(this.accentColor);
                if (!this.softKeysSwapped) {
                    g.drawString("参加", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    g.drawString("弃权", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                } else {
                    g.drawString("弃权", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    g.drawString("参加", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                }
            } else if (state == 2) {
                this.drawText(g, this.statusText, true, true);
                g.setColor(this.accentColor);
                if (!this.softKeysSwapped) {
                    g.drawString("继续", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                } else {
                    g.drawString("继续", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                }
            } else if (state == 3) {
                this.drawText(g, "正在获取优惠活动中，请稍等...", true, false);
                g.setColor(this.accentColor);
                if (!this.softKeysSwapped) {
                    g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                } else {
                    g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                }
            } else if (state == 4) {
                this.drawText(g, this.pendingText, true, true);
                g.setColor(this.accentColor);
                if (!this.softKeysSwapped) {
                    g.drawString("下一步", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                } else {
                    g.drawString("下一步", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                    g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                }
            } else if (state == 5) {
                if (this.retryCount > 0) {
                    this.drawText(g, this.retryText, true, true);
                } else {
                    this.drawText(g, this.failText, true, true);
                }

                g.setColor(this.accentColor);
                if (!this.softKeysSwapped) {
                    g.drawString("下一步", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    g.drawString("重试", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                } else {
                    g.drawString("下一步", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                    g.drawString("重试", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                }
            } else if (state == 6) {
                String text;
                // Without a message list the text area stays empty and only the soft keys are
                // drawn.
                if (messages != null) {
                    text = null;
                    byte sent;
                    if ((sent = this.sentCount) == 0) {
                        // First message: shows the total and, when a promotion is active, how many
                        // more paid purchases earn the free ones. With buy 3 get 1 and 1 bought,
                        // it says 2 more.
                        text = String.valueOf(String.valueOf(this.message)).concat("\n \n").concat("需要发送").concat(String.valueOf(messages.length)).concat("条短信。请点击确认第1条。\n").concat(this.buyPerCycle > 0 && this.freePerCycle > 0 ? "您参加了今天买" + this.buyPerCycle + "送" + this.freePerCycle + "的优惠活动，再购买" + (this.buyPerCycle - this.boughtInCycle) + "条计费点即可获得免费的" + this.freePerCycle + "条计费点。\n" : "").concat(String.valueOf(messages[0]));
                    } else if (messages.length - sent > 0) {
                        // Resuming: with 3 messages and 1 sent, it says 1 sent, 2 remaining and
                        // asks to confirm number 2, followed by the text of messages[1].
                        text = String.valueOf(String.valueOf(this.message)).concat("\n \n").concat("您已发送").concat(String.valueOf(this.sentCount)).concat("条,还需发送").concat(String.valueOf(messages.length - sent)).concat("条,请点击确认第").concat(String.valueOf(sent + 1)).concat("条。\n").concat(String.valueOf(sent < messages.length ? messages[sent] : messages[messages.length - 1]));
                    } else {
                        // Everything is already sent, so paint itself switches to success and the
                        // next key is handled as state 9.
                        state = 9;
                        text = String.valueOf(String.valueOf(this.message)).concat("\n \n").concat("您已发送").concat(String.valueOf(this.sentCount)).concat("条,付费成功");
                    }

                    this.drawText(g, text, true, true);
                }

                g.setColor(this.accentColor);
                if (!this.softKeysSwapped) {
                    // The confirm label is dimmed until the text is scrolled to its end, matching
                    // the check in onKeyPressed.
                    if (this.wrappedLines != null && this.wrappedLines.length - this.cursors[state] > this.linesPerPage) {
                        g.setColor(this.dimColor);
                    }

                    g.drawString("确定", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    g.setColor(this.accentColor);
                    g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                } else {
                    if (this.wrappedLines != null && this.wrappedLines.length - this.cursors[state] > this.linesPerPage) {
                        g.setColor(this.dimColor);
                    }

                    g.drawString("确定", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                    g.setColor(this.accentColor);
                    g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                }

                if (this.showHint && this.hintLines != null) {
                    int height = screenHeight;
                    g.setColor(15393756);
                    // Hint box centered vertically and sized to the wrapped prompt lines plus 2
                    // pixels on each side.
                    g.fillRect(2, (height - this.hintLines.length * ResUtil.fontHeight) / 2 - 2, screenWidth - 4, this.hintLines.length * ResUtil.fontHeight + 4);
                    g.setColor(0);
                    g.drawRect(2, (height - this.hintLines.length * ResUtil.fontHeight) / 2 - 2, screenWidth - 4, this.hintLines.length * ResUtil.fontHeight + 4);
                    g.setColor(0);

                    for(int i = 0; i < this.hintLines.length; ++i) {
                        g.drawString(this.hintLines[i], 4, (height - this.hintLines.length * ResUtil.fontHeight) / 2 - 1 + i * ResUtil.fontHeight, 0);
                    }
                }
            } else {
                if (state == 8) {
                    if (this.sentCount > 0) {
                        // With a nonzero count the screen says the remaining messages can be sent
                        // later, since leaving from here saves the count.
                        this.drawText(g, "您已发送了" + this.sentCount + "条，如果中途退出，下次可继续发送后面未发送的短信。", true, true);
                    } else {
                        this.drawText(g, this.unpaidText, true, true);
                    }

                    g.setColor(this.accentColor);
                    if (!this.softKeysSwapped) {
                        g.drawString("退出", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                        g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                    } else {
                        g.drawString("退出", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                        g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    }

                    return;
                }

                if (state == 7) {
                    // No arrows or soft keys are drawn while sending, and onKeyPressed has no
                    // branch for this state, so keys do nothing until onMessage moves on.
                    this.drawText(g, "正在发送短信，请不要退出，以免重复扣费!\n正在发送第" + (this.sentCount + 1) + "条短信...", false, false);
                } else if (state == 9) {
                    this.drawText(g, this.successText, true, true);
                    g.setColor(this.accentColor);
                    if (!this.softKeysSwapped) {
                        g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                    } else {
                        g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    }
                } else if (state == 10) {
                    this.drawText(g, "短信未发送成功，请检查游戏的短信发送权限是否被禁用。", true, true);
                    g.setColor(this.accentColor);
                    if (!this.softKeysSwapped) {
                        g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                    } else {
                        g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    }
                } else if (state == 11) {
                    this.drawText(g, "短信发送失败，请检查手机的短信功能是否正确设置，返回重试。", true, true);
                    g.setColor(this.accentColor);
                    if (!this.softKeysSwapped) {
                        g.drawString("返回", screenWidth - 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 40);
                    } else {
                        g.drawString("返回", 4, screenHeight - (29 - ResUtil.fontHeight) / 2, 36);
                    }
                }
            }
        }

    }

    /**
     * The top bar is the background image tiled across the width with anchor 20 (TOP|LEFT), or a
     * flat 29-pixel band. A logo is drawn at the left, or else a centered outlined title. The url
     * image is drawn with anchor 24 (TOP|RIGHT) only on screens wider than 128 pixels, and the
     * bottom image is tiled with its bottom edge at screenHeight.
     */
    private final void drawBars(Graphics g) {
        int x;
        if (this.topBarBack != null) {
            for(x = 0; x < screenWidth; x += this.topBarBack.getWidth()) {
                g.drawImage(this.topBarBack, x, 0, 20);
            }
        } else {
            g.setColor(15723495);
            g.fillRect(0, 0, screenWidth, 29);
        }

        if (this.logoImage != null) {
            g.drawImage(this.logoImage, 4, 0, 20);
        } else {
            ResUtil.drawOutlinedString(g, "支付信息", screenWidth / 2, (29 - ResUtil.fontHeight) / 2, 14698514, 16777215, 17);
        }

        if (screenWidth > 128 && this.urlImage != null) {
            g.drawImage(this.urlImage, screenWidth - 4, 0, 24);
        }

        if (this.bottomBarImage != null) {
            for(x = 0; x < screenWidth; x += this.bottomBarImage.getWidth()) {
                g.drawImage(this.bottomBarImage, x, screenHeight, 36);
            }
        } else {
            g.setColor(15723495);
            g.fillRect(0, screenHeight - 29, screenWidth, 29);
        }

    }

    /**
     * Triangle pointing down with its tip at (x, y). It uses the accent color while more than a
     * page of text remains below, and the dim color otherwise.
     */
    private final void drawDownArrow(Graphics g, int x, int y) {
        if (this.wrappedLines != null && this.wrappedLines.length - this.cursors[state] > this.linesPerPage) {
            g.setColor(this.accentColor);
        } else {
            g.setColor(this.dimColor);
        }

        g.fillTriangle(x, y, x + 4, y - 4, x - 4, y - 4);
    }

    /**
     * Rewraps the text on every call at the screen width minus 4 and keeps the result in
     * wrappedLines, which onKeyPressed uses for its scroll limits. Draws at most linesPerPage
     * lines from the current state's offset, starting at topBarHeight.
     */
    private final void drawText(Graphics g, String text, boolean unused, boolean withArrows) {
        this.wrappedLines = ResUtil.splitAndFilter(text, "\n", screenWidth - 4);
        g.setColor(this.textColor);

        for (int i = this.cursors[state];
             this.wrappedLines != null &&
                     i < this.wrappedLines.length &&
                     i < this.cursors[state] + this.linesPerPage; i++) {
            g.drawString(this.wrappedLines[i], 2, this.topBarHeight + (i - this.cursors[state]) * ResUtil.fontHeight, 0);
        }

        if (withArrows) {
            // Both arrows sit at the bottom center: the up tip 19 pixels above the bottom edge and
            // the down tip 9 pixels above it.
            this.drawUpArrow(g, screenWidth / 2, screenHeight - 19);
            this.drawDownArrow(g, screenWidth / 2, screenHeight - 9);
        }

    }

    /**
     * Triangle pointing up with its tip at (x, y), dimmed while the offset is at the top of the
     * text.
     */
    private final void drawUpArrow(Graphics g, int x, int y) {
        if (this.cursors[state] == 0) {
            g.setColor(this.dimColor);
        } else {
            g.setColor(this.accentColor);
        }

        g.fillTriangle(x, y, x - 5, y + 5, x + 5, y + 5);
    }

    /**
     * Reads the sendtimes record: a count byte, then that many pairs of UTF product code and byte
     * sent count, appended to the arrays. A count of zero or less clears both arrays. If the
     * record ends early, the pairs read so far are kept.
     */
    private final void loadRecords() {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(this.sendTimesRecordName, false);
            if (store != null) {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                if (records.hasNextElement()) {
                    data = store.getRecord(records.nextRecordId());
                }
            }

            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }

        if (data != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
                byte count;
                if ((count = in.readByte()) > 0) {
                    for(int i = 0; i < count; ++i) {
                        this.recordKeys = ResUtil.appendString(this.recordKeys, in.readUTF());
                        this.recordValues = ResUtil.appendByte(this.recordValues, in.readByte());
                    }

                    return;
                }

                this.recordKeys = null;
                this.recordValues = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores gateInfo as one UTF string. The store is opened with create, closed, deleted and
     * recreated, so afterwards it holds exactly one record, the one loadGateInfo reads.
     */
    private final void saveGateInfo() {
        RecordStore store = null;
        byte[] data = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(gateInfo);
            data = bytes.toByteArray();
            (store = RecordStore.openRecordStore(this.gateRecordName, true)).closeRecordStore();
            RecordStore.deleteRecordStore(this.gateRecordName);
            store = RecordStore.openRecordStore(this.gateRecordName, true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The add has its own try block, so any failure here, including a store that was not
        // opened above, is printed and ignored.
        try {
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates every entry with this key, or appends one if none matches, then rewrites the whole
     * sendtimes record as a count byte followed by the pairs. Values are stored as bytes, as
     * loadRecords reads them.
     */
    private final void saveRecordValue(String key, int value) {
        boolean found = false;

        for(int i = 0; this.recordKeys != null && i < this.recordKeys.length; ++i) {
            if (this.recordKeys[i].equals(key)) {
                this.recordValues[i] = (byte)value;
                found = true;
            }
        }

        if (!found) {
            this.recordKeys = ResUtil.appendString(this.recordKeys, key);
            this.recordValues = ResUtil.appendByte(this.recordValues, (byte)value);
        }

        RecordStore store = null;
        byte[] data = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(this.recordKeys.length);

            for(int i = 0; i < this.recordKeys.length; ++i) {
                out.writeUTF(this.recordKeys[i]);
                out.writeByte(this.recordValues[i]);
            }

            data = bytes.toByteArray();
            (store = RecordStore.openRecordStore(this.sendTimesRecordName, true)).closeRecordStore();
            RecordStore.deleteRecordStore(this.sendTimesRecordName);
            store = RecordStore.openRecordStore(this.sendTimesRecordName, true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the four counters as single bytes into a freshly recreated handselRecord store, in
     * the order loadHandsel reads them.
     */
    private final void saveHandsel() {
        RecordStore store = null;
        byte[] data = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(this.buyPerCycle);
            out.writeByte(this.freePerCycle);
            out.writeByte(this.boughtInCycle);
            out.writeByte(this.freeGiven);
            data = bytes.toByteArray();
            (store = RecordStore.openRecordStore("handselRecord", true)).closeRecordStore();
            RecordStore.deleteRecordStore("handselRecord");
            store = RecordStore.openRecordStore("handselRecord", true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records today's date as a short year, a 1-based month byte (Calendar month + 1) and a day
     * byte, the layout isLotteryDue and isLotteryToday read back. Calendar fields 1, 2 and 5 are
     * YEAR, MONTH and DAY_OF_MONTH.
     */
    private final void saveLotteryDate() {
        RecordStore store = null;
        byte[] data = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Calendar now = Calendar.getInstance();
            out.writeShort(now.get(1));
            out.writeByte(now.get(2) + 1);
            out.writeByte(now.get(5));
            data = bytes.toByteArray();
            (store = RecordStore.openRecordStore("lotteryDate", true)).closeRecordStore();
            RecordStore.deleteRecordStore("lotteryDate");
            store = RecordStore.openRecordStore("lotteryDate", true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts one purchase. The single command is "D", the game, channel and pay ids, "S", the
     * product code, "00" and the server id when present: with the defaults, product "05" and no
     * sid it is "D1001801S0500". If the promotion is not due, it opens the free-item screen or
     * prepares messages and shows confirm; if due, it shows the offer; if province detection
     * fails, the no-SIM screen.
     */
    public final void startPurchase(int itemIndex, String productCode, String message, MessageListener listener) {
        this.listener = listener;
        if (this.detectProvince()) {
            this.sendMode = 1;
            this.itemIndex = (short)itemIndex;
            this.message = message;
            this.commands = new String[]{String.valueOf("D").concat(String.valueOf(this.gameId)).concat(String.valueOf(this.channelId)).concat(String.valueOf(this.payId)).concat("S").concat(String.valueOf(productCode)).concat("00").concat(serverId != null ? String.valueOf(this.serverId) : "")};
            // This runs before productCode is stored, so it looks up the argument.
            this.sentCount = (byte)this.getSentCount(productCode);
            this.retryCount = 0;
            this.productCode = productCode;
            boolean lotteryDue;
            if (!(lotteryDue = this.isLotteryDue())) {
                this.loadHandsel();
                if (this.buyPerCycle > 0 && this.freePerCycle > 0 && this.boughtInCycle == this.buyPerCycle && this.freeGiven < this.freePerCycle) {
                    state = 13;
                } else {
                    this.initCommands(this.itemIndex);
                    state = 6;
                }
            } else {
                state = 1;
            }
        } else {
            state = 12;
        }

    }

    /**
     * Replaces the shared gate text, which the next initCommands call uses without further lookup.
     */
    public static final void access$0(String value) {
        gateInfo = value;
    }

    /**
     * Runs initCommands; its result is true whenever gate text exists, even when no messages are
     * built.
     */
    public static final boolean access$1(PaymentScreen screen, int amount) {
        return screen.initCommands(amount);
    }

    public static final String access$2(PaymentScreen screen) {
        return screen.productCode;
    }

    public static final int access$3(PaymentScreen screen, String key) {
        return screen.getSentCount(key);
    }

    /**
     * Sets sentCount without saving it to the sendtimes record.
     */
    public static final void access$4(PaymentScreen screen, byte value) {
        screen.sentCount = value;
    }

    /**
     * Persists the current gateInfo so loadGateInfo finds it on a later run.
     */
    public static final void access$5(PaymentScreen screen) {
        screen.saveGateInfo();
    }

    public static final String access$6() {
        return gateInfo;
    }

    /**
     * promotionFlag is stored and read only through this accessor and access$9.
     */
    public static final void access$7(PaymentScreen screen, boolean value) {
        screen.promotionFlag = value;
    }

    public static final void access$8(PaymentScreen screen, String value) {
        screen.statusText = value;
    }

    public static final boolean access$9(PaymentScreen screen) {
        return screen.promotionFlag;
    }

    /**
     * The four counter setters do not save; access$15 runs saveHandsel to persist them.
     */
    public static final void access$10(PaymentScreen screen, int value) {
        screen.buyPerCycle = value;
    }

    public static final void access$11(PaymentScreen screen, int value) {
        screen.freePerCycle = value;
    }

    public static final void access$12(PaymentScreen screen, int value) {
        screen.boughtInCycle = value;
    }

    public static final void access$13(PaymentScreen screen, int value) {
        screen.freeGiven = value;
    }

    /**
     * Marks today as the promotion day, which makes isLotteryDue false and isLotteryToday true for
     * the rest of the day.
     */
    public static final void access$14(PaymentScreen screen) {
        screen.saveLotteryDate();
    }

    public static final void access$15(PaymentScreen screen) {
        screen.saveHandsel();
    }

    /**
     * Sets the shared state directly, outside onKeyPressed; the next paint shows that screen.
     */
    public static final void access$16(byte value) {
        state = value;
    }
}
