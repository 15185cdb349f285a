/*
 * Checks that a DataBinderMapperImpl with no bindings of its own answers every lookup with 0 or
 * null, knows only BR id 0 as "_all", and lists the base adapters mapper as its single dependency.
 */
package com.project.pellavel;

import static org.junit.Assert.*;

import android.view.View;

import androidx.databinding.DataBinderMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void emptyMapperDelegatesToBaseAdapters() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        assertEquals(0, mapper.getLayoutId("layout/activity_main_0"));
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals("_all", mapper.convertBrIdToString(0));
        // Ids other than 0 have no name here and give null.
        assertNull(mapper.convertBrIdToString(1));
        View view = new View(RuntimeEnvironment.getApplication());
        assertNull(mapper.getDataBinder(null, view, 1));
        assertNull(mapper.getDataBinder(null, new View[] {view}, 1));

        List<DataBinderMapper> deps = mapper.collectDependencies();
        assertEquals(1, deps.size());
        assertTrue(deps.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
