// Stand-in for the Xiaomi push SDK's logger interface (name kept as the app calls it).
package com.xiaomi.a.a.c;

public interface a_2 {
	void a(String message);

	void a(String message, Throwable throwable);

	void b(String message);
}
