// Stand-in for Brigadier's Suggestions (not served): what an argument offers for Tab; the host completes nothing, so nothing is kept.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
