package com.taldalia.avatarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.AppStart;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Folders on the home screen, made with the drop-target bar's folder target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {

    @Test
    public void anAppDroppedOnAnotherMakesAFolderOfTheTwoThatOpensListingBoth() {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        View first = page.getChildAt(0, 0);
        View second = page.getChildAt(1, 0);

        DragTest.press(launcher, second);
        DragTest.release(launcher, DragTest.center(launcher, first));
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        assertEquals(null, page.getChildAt(1, 0));
        assertEquals(Arrays.asList(first.getTag(), second.getTag()), folderIcon.getFolderInfo().contents);

        folderIcon.performClick();
        DragTest.idle(100);
        assertEquals(2, folderIcon.getFolder().getContent().getShortcutsAndWidgets().getChildCount());
        launcher = LauncherTest.start().get();
        page = (CellLayout) launcher.getWorkspace().getChildAt(workspace.getPageCount() - 1);
        assertEquals(2, ((FolderIcon) page.getChildAt(0, 0)).getFolderInfo().contents.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOpenFoldersAppStartsOnATapAndIsDraggedOutOntoThePage() throws Exception {
        HostApps.installSamples(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        DragTest.press(launcher, page.getChildAt(1, 0));
        DragTest.release(launcher, DragTest.center(launcher, page.getChildAt(0, 0)));
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 0);
        folderIcon.performClick();
        DragTest.idle(100);
        AppStart.show(launcher, "LauncherFolder");
        ViewGroup items = folderIcon.getFolder().getContent().getShortcutsAndWidgets();

        ShortcutInfo first = (ShortcutInfo) items.getChildAt(0).getTag();
        items.getChildAt(0).performClick();
        assertEquals(first.getComponentName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent());

        View second = items.getChildAt(1);
        ShortcutInfo out = (ShortcutInfo) second.getTag();
        int[] cell = DragTest.vacantCell(page);
        DragTest.press(launcher, second);
        DragTest.release(launcher, DragTest.cellCenter(launcher, page, cell));
        assertEquals(out, page.getChildAt(cell[0], cell[1]).getTag());
        assertEquals(Arrays.asList(first), folderIcon.getFolderInfo().contents);
        launcher = LauncherTest.start().get();
        page = (CellLayout) launcher.getWorkspace().getChildAt(workspace.getPageCount() - 1);
        assertEquals(out.title, ((ItemInfo) page.getChildAt(cell[0], cell[1]).getTag()).title);
        assertEquals(1, ((FolderIcon) page.getChildAt(0, 0)).getFolderInfo().contents.size());
    }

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
