/*
 * Stands in for the engine library so AppDelegate can run in tests. Each native method is
 * overridden to append a readable string to calls, and the answers come from fields the tests set.
 * The defaults let start-up run straight through: viewDidLoad answers true, isInstallEnd answers
 * 1, and text and names pass unchanged.
 */
package jp.zalvilio.padChallenge;

import android.content.res.AssetManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AppDelegate with the native engine's calls answered in Java: each is recorded, and the
 * answers are set by the test.
 */
public class RecordingDelegate extends AppDelegate
{
	/**
	 * Appended to from the GL thread while the test thread reads, hence a copy-on-write list.
	 */
	final List<String> calls = new CopyOnWriteArrayList<String>();
	boolean loaded = true;
	int installEnd = 1;
	String refusedInsert;
	String rewrite;
	int caretOffset;
	String vulgarityAnswer;

	@Override public boolean viewDidLoad() { calls.add("viewDidLoad"); return loaded; }
	@Override public void onSurfaceCreated(AssetManager assets) { calls.add("onSurfaceCreated"); }
	@Override public void onSurfaceChanged(int sw, int sh, int dw, int dh, float offsetY, float offsetX, float vw, float vh)
	{
		// For example "onSurfaceChanged 1080x1920 640x1096 0.0,35.25 1080.0x1849.5": offsetY comes
		// first, then offsetX.
		calls.add("onSurfaceChanged " + sw + "x" + sh + " " + dw + "x" + dh + " " + offsetY + "," + offsetX + " " + vw + "x" + vh);
	}
	@Override public void onDrawFrame() { calls.add("onDrawFrame"); }
	@Override public void onSurfacePause() { calls.add("onSurfacePause"); }
	@Override public void texReloadAll() { calls.add("texReloadAll"); }
	@Override public void applicationWillTerminate(boolean flag) { calls.add("applicationWillTerminate " + flag); }
	@Override public void handleOpenURL(String scheme, String query) { calls.add("handleOpenURL " + scheme + " " + query); }
	@Override public void ringerModeChanged(int mode) { calls.add("ringerModeChanged " + mode); }
	@Override public int isInstallEnd() { calls.add("isInstallEnd"); return installEnd; }
	@Override public void saveDataInstallUpdate(String path) { calls.add("saveDataInstallUpdate " + path); }

	@Override public int textFieldDidChange(String text, StringBuffer result)
	{
		calls.add("textFieldDidChange " + text);
		// Writes the rewrite when one is set, otherwise the text unchanged, and returns
		// caretOffset, which defaults to 0.
		result.append(rewrite != null ? rewrite : text);
		return caretOffset;
	}

	@Override public boolean textFieldShouldChangeCharactersInRange(int start, int count, String inserted, String previous)
	{
		calls.add("shouldChange " + start + " " + count + " " + inserted + " " + previous);
		// Refuses only an insert equal to refusedInsert; while that is null every non-null insert
		// passes, and a null insert throws.
		return !inserted.equals(refusedInsert);
	}

	@Override public String padVulgarityCheck(String text)
	{
		calls.add("padVulgarityCheck " + text);
		// Defaults to null; TextInputTest shows null accepts the text and "***" rejects it and
		// replaces it.
		return vulgarityAnswer;
	}
}
