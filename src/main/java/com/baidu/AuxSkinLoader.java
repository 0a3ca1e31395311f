package com.baidu;

/** A second style sheet a key map may hold beside the shared one; it holds nothing once cleaned. */
public class AuxSkinLoader extends StyleSheet {
}
