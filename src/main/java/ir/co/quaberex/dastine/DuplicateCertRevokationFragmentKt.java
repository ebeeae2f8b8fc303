/*
 * Holds a static view binding for the duplicate-certificate revocation fragment and hands it out
 * only while it is set.
 */
package ir.co.quaberex.dastine;

import kotlin.jvm.internal.Intrinsics;

import ir.co.quaberex.dastine.databinding.FragmentDuplicateCertRevokationBinding;

public final class DuplicateCertRevokationFragmentKt {
  static FragmentDuplicateCertRevokationBinding _binding;
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  /**
   * Intrinsics.checkNotNull throws while _binding is null, for example before it has been
   * assigned.
   */
  static final FragmentDuplicateCertRevokationBinding getBinding() {
    FragmentDuplicateCertRevokationBinding binding = _binding;
    Intrinsics.checkNotNull(binding);
    return binding;
  }

}
