package strikethrough;

import delimiter.DelimiterProcessor;
import delimiter.DelimiterRun;

import format.Strikethrough;

import node.ExceptionWrapper;
import node.TextNode;

public class StrikethroughDelimiterProcessor implements DelimiterProcessor {

    @Override
    public char getOpeningCharacter() {
        return '~';
    }

    @Override
    public char getClosingCharacter() {
        return '~';
    }

    @Override
    public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
        // Pairs only runs of two or more tildes, and always consumes exactly two from each, so a
        // single '~' never makes strikethrough.
        return opener.length() >= 2 && closer.length() >= 2 ? 2 : 0;
    }

    @Override
    public int getMinLength() {
        return 2;
    }

    @Override
    public void process(TextNode opener, TextNode closer, int delimitersUsed) {
        ExceptionWrapper strikethrough = new Strikethrough();

        // Move every node between the two delimiters into the new strikethrough node
        ExceptionWrapper tmp = opener.getNext();
        // Stops at the closer, or at the end of the siblings if the closer is never reached.
        while (tmp != null && tmp != closer) {
            // Read the next sibling before appendChild moves this node under the new parent.
            ExceptionWrapper next = tmp.getNext();
            strikethrough.appendChild(tmp);
            tmp = next;
        }
        // Inserting after the opener leaves the new node between the two delimiter nodes.
        opener.insertAfter(strikethrough);
    }

}
