/*
 * Loads the board table from the R.xml.boards resource once, when the object is built, and answers
 * lookups by the board's English name. The fill methods add the long name, short name and colour
 * to Article and Board objects, but only to fields still null or -1. For names missing from the
 * table they fall back to the name itself, its first letter, or -1.
 */
package cn.galmevex.bbs.app.account;

import android.content.Context;
import android.content.res.XmlResourceParser;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Board;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BoardConfig {

    private List<BoardEntry> boards = new ArrayList<>();
    private int version;

    private class BoardEntry {
        public String name;
        public String nameCn;
        public String nameCnShort;
        public int color;
    }

    public BoardConfig(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.boards);
        loadBoards(parser);
        parser.close();
    }

    private void loadBoards(XmlResourceParser parser) {
        boards.clear();
        try {
            // Pull parsing: each pass looks at the current event and then advances with next(), so
            // the loop ends at END_DOCUMENT; a parse error stops loading and keeps the boards read
            // so far.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("version")) {
                        version = parser.getAttributeIntValue(null, "code", 1);
                    }
                    if (tag.equals("board")) {
                        BoardEntry board = new BoardEntry();
                        board.name = parser.getAttributeValue(null, "name");
                        board.nameCn = parser.getAttributeValue(null, "name_cn");
                        board.nameCnShort = parser.getAttributeValue(null, "name_cn_short");
                        // The default 0xFFFFFFFF is the int -1, so a board without a colour
                        // attribute gets the same -1 that getBoardColor returns for an unknown
                        // board.
                        board.color = parser.getAttributeIntValue(null, "color", 0xFFFFFFFF);
                        boards.add(board);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a board in the table this returns its short name, which may be null if the attribute is
     * absent; an unknown name such as "Feeling" gives "F".
     */
    private String getShortName(String boardName) {
        for (BoardEntry entry : boards) {
            if (boardName.equals(entry.name)) {
                return entry.nameCnShort;
            }
        }
        // unknown board: fall back to its first letter
        return boardName.substring(0, 1).toUpperCase();
    }

    public String getBoardDescription(String boardName) {
        for (BoardEntry entry : boards) {
            if (boardName.equals(entry.name)) return entry.nameCn;
        }
        return boardName;
    }

    /**
     * Changes the given articles in place and returns the same list; the -1 check means a colour
     * is looked up only when none was set.
     */
    public List<Article> fillArticleBoardInfo(List<Article> articles) {
        for (Article a : articles) {
            if (a.boardDescription == null) a.boardDescription = getBoardDescription(a.boardName);
            if (a.boardNameShort == null) a.boardNameShort = getShortName(a.boardName);
            if (a.boardColor == -1) a.boardColor = getBoardColor(a.boardName);
        }
        return articles;
    }

    /**
     * A linear scan over the loaded entries; a null name or a name not in the table gives -1.
     */
    public int getBoardColor(String boardName) {
        if (boardName != null) {
            for (BoardEntry entry : boards) {
                if (boardName.equals(entry.name)) {
                    return entry.color;
                }
            }
        }
        return -1;
    }

    public List<Board> fillBoardInfo(List<Board> boards) {
        for (Board b : boards) {
            if (b.boardNameShort == null) b.boardNameShort = getShortName(b.name);
            if (b.boardColor == -1) b.boardColor = getBoardColor(b.name);
        }
        return boards;
    }
}
