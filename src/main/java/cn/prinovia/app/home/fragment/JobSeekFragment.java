package cn.prinovia.app.home.fragment;

/**
 * 求职: people seeking a job, listed and opened as the jobs offered are.
 */
public class JobSeekFragment extends RecruitmentFragment {

	public JobSeekFragment() {
		type = "2";
	}
}
