package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

// The MIDlet that GameMidlet extends; the host drives its life cycle.
public abstract class MIDhack extends MIDlet {
}
