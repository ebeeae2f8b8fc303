package ir.co.quaberex.dastine;

import i.a0.d.j_2;

import ir.co.quaberex.dastine.databinding.FragmentDuplicateCertRevokationBinding;

public final class DuplicateCertRevokationFragmentKt {
  static FragmentDuplicateCertRevokationBinding _binding;
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  static final FragmentDuplicateCertRevokationBinding getBinding() {
    FragmentDuplicateCertRevokationBinding binding = _binding;
    j_2.c(binding);
    return binding;
  }

}
