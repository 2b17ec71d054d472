// Stand-in for a Volley cache that stores nothing (the name the app uses for Volley's NoCache).
package com.android.volley.toolbox;

public class NoDiskBasedCache extends NoCache {
}
