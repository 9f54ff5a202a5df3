// Stand-in for me.ibrahimsn:SmoothBottomBar (not served by any registry): told which bar item was tapped.
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int pos);
}
