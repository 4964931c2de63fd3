package net.quaritor.mobicontrol.resources;

/**
 * Holds two named int identifiers, 2131034112 and 2131034113, as public static fields.
 */
public final class Xml
{
        public static int device_admin = 2131034112;
        public static int method = 2131034113;
        public Xml ( ) {
        }
}
