package ir.co.quaberex.dastinelib;

/** How the card is reached: a USB reader (contact) or NFC (contactless). */
public enum INTERFACE {
    Contact, ContactLess
}
