/*
 * Subclass of VSmartModule whose setup hooks have empty bodies and whose onCreateView runs the
 * base implementation, then returns null instead of a view.
 */
package org.velvalio.vsmart.module.schoolstream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velvalio.vsmart.module.VSmartModule;

public class SchoolStreamModule extends VSmartModule {

  @Override
  protected void setupViews() {

  }

  @Override
  protected void setupData(Bundle savedInstanceState) {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return null;
  }
}
