package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Folders on the home screen, made with the drop-target bar's folder target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {

    @Test
    public void aDropOnTheFolderTargetMakesAFolderOfTheItemThatOpensAndIsKept() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        View icon = page.getChildAt(0, 0);
        ItemInfo item = (ItemInfo) icon.getTag();

        DragTest.press(launcher, icon);
        DragTest.release(launcher, DragTest.center(launcher, launcher.findViewById(R.id.folder_target_text)));
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        FolderInfo folder = folderIcon.getFolderInfo();
        assertEquals(1, folder.contents.size());
        assertEquals(item, folder.contents.get(0));
        assertEquals(folder.id, item.container);

        folderIcon.performClick();
        DragTest.idle(100);
        assertTrue(launcher.isFolderHolderOpen());
        assertTrue(folderIcon.getFolder().isShown());
        View inFolder = folderIcon.getFolder().getContent().getShortcutsAndWidgets().getChildAt(0);
        assertEquals(item.title, ((ItemInfo) inFolder.getTag()).title);

        launcher = LauncherTest.start().get();
        page = (CellLayout) launcher.getWorkspace().getChildAt(workspace.getPageCount() - 1);
        FolderInfo kept = ((FolderIcon) page.getChildAt(0, 0)).getFolderInfo();
        assertEquals(item.title, kept.contents.get(0).title);
    }
}
