/*
 * Lets the user pick an address on a Google map. The fragment binds its views and requests the map
 * asynchronously. Only in onMapReady does it install the camera listeners and the my-location
 * layer, so googleMap is null until then. When the camera stops after a gesture or a developer
 * animation, the camera target is reverse-geocoded. A full-screen place search can also move the
 * camera to a chosen place. Clicks and camera events go to the presenter, which calls back through
 * the MapView methods to move the camera, show the address or onboarding, or finish the activity
 * with the result.
 */
package co.galbelor.app.ui.house.create.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

public class MapFragment extends
		MvpFragment
		implements MapView, OnMapReadyCallback {

	private GoogleMap googleMap;

	@BindView(R.id.req_fragment_map_search_et)
	TextInputEditText addressEditText;

	@BindView(R.id.req_fragment_map_image_marker)
	ImageView imagePin;

	@BindView(R.id.req_fragment_map_address_tv)
	TextView addressTextView;

	@BindView(R.id.req_fragment_map_select_btn)
	Button selectBtn;

	@BindView(R.id.req_fragment_map_onboarding_layout)
	RelativeLayout onboardingLayout;

	/**
	 * Set true when a camera move starts from a gesture or a developer animation, and false for
	 * any other reason. While it is true, onCameraIdle geocodes and moveToLocation ignores
	 * location fixes. Nothing else resets it.
	 */
	private boolean userInteracting;
	
	private View.OnClickListener selectClickListener = v -> onSelectClicked(v);
	
	private View.OnClickListener addressClickListener = v -> onAddressClicked(v);

	

	/**
	 * Dims the address to 0.6 while the map is dragged and restores full opacity when a new
	 * address arrives. The first call also fades in the pin that onCreateView hid. The pin turns
	 * VISIBLE at animation start, so later calls skip this branch.
	 */
	private void updateAddressAlpha(boolean enabled){
		addressTextView.clearAnimation();
		ViewCompat.animate(addressTextView)
		.alpha(enabled ? 1f : 0.6f)
		.setDuration(200);

		if(imagePin.getVisibility() == View.INVISIBLE){

			AlphaAnimation a = new AlphaAnimation(0, 1);
			a.setDuration(200);
			a.setFillAfter(true);

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					imagePin.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			imagePin.startAnimation(a);
		}
	}

	/**
	 * Turns on the blue dot and the last-location lookup only if fine location permission is
	 * already granted, since nothing here asks for it. The built-in my-location button is hidden
	 * either way.
	 */
	@SuppressLint("MissingPermission")
	private void setupMyLocation(){
		if(ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED){
			googleMap.setMyLocationEnabled(true);
			((MapPresenter) presenter).requestLastLocation();
		}
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	private void onSelectClicked(View view){
		((MapPresenter) presenter).confirmAddress(getActivity());
	}

	private void onAddressClicked(View view){
		openPlaceSearch();
	}

	/**
	 * A gesture means the shown address is about to be stale, so onboarding is dismissed and the
	 * text is dimmed.
	 */
	private void onCameraMoveStarted(int reason){
		boolean userStart = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE;

		if(userStart) {
			hideOnboarding();
			updateAddressAlpha(false);
		}

		// Any other reason, such as REASON_API_ANIMATION, clears the flag, so the idle event that
		// follows won't geocode.
		boolean inUserInteraction = userStart || reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION;

		this.userInteracting = inUserInteraction;
	}

	/**
	 * Sends the camera target to the presenter only after a move flagged in onCameraMoveStarted.
	 */
	private void onCameraIdle(){
		if(userInteracting){
			LatLng center = googleMap.getCameraPosition().target;
			((MapPresenter) presenter).reverseGeocode(getActivity(),center);
		}
	}

	public static MapFragment newInstance(){
		return new MapFragment();
	}

	/**
	 * Does nothing until the map is ready, because the search is biased to the visible region.
	 * Request code 956 must match the check in MapPresenter.handlePlaceResult. If Play Services is
	 * missing or needs repair, nothing opens.
	 */
	private void openPlaceSearch(){
		if(googleMap == null){
			return;
		}
		try{
			LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

			AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
			.setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE)
			.build();
			Intent intent = new PlaceAutocomplete.IntentBuilder
					(PlaceAutocomplete.MODE_FULLSCREEN)
			.setFilter(typeFilter)
			.setBoundsBias(bounds)
			.build(getActivity());
			startActivityForResult(intent, 956);
		}
		catch (GooglePlayServicesRepairableException |
				GooglePlayServicesNotAvailableException ignored) {}
	}

	/**
	 * Centres on the location at zoom 15. It is skipped before onMapReady and after the user has
	 * moved the map, so a late fix won't drag the camera away.
	 */
	@Override
	public void moveToLocation(Location location){
		if(googleMap != null && !userInteracting){
			LatLng userPos = new LatLng(location.getLatitude(), location.getLongitude());
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPos, 15));
		}
	}

	@Override
	public void showAddress(String address){
		updateAddressAlpha(true);
		addressTextView.setText(address);
	}

	/**
	 * Uses the same zoom 15 as moveToLocation.
	 */
	@Override
	public void moveToPlace(Place place){
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15));
	}

	public void close(){
		getActivity().finish();
	}

	/**
	 * Hands this fragment to the base class as the view the presenter talks to.
	 */
	@Override
	protected co.galbelor.app.base.mvp.MvpView getPresenterView() {
		return asMapView();
	}

	/**
	 * Records onboarding as shown and fades the overlay out. Visibility becomes GONE only when the
	 * 200 ms fade ends, so a call during the fade runs all of this again.
	 */
	public void hideOnboarding(){
		if(onboardingLayout.getVisibility() != View.GONE){
			((MapPresenter) presenter).markOnboardingShown();

			onboardingLayout.clearAnimation();
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(200);
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					onboardingLayout.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			onboardingLayout.startAnimation(anim);
		}
	}

	/**
	 * Every result is passed on, and the presenter filters on request code and result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((MapPresenter) presenter).handlePlaceResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Injects dependencies before any view is created.
		createComponent().inject(this);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map is a child fragment declared in the layout, and onMapReady fires later. The
		// address text starts at alpha 0 and the pin starts hidden, and updateAddressAlpha brings
		// both back.
		View v = inflater.inflate(R.layout.req_fragment_map, container, false);
		this.unbinder = ButterKnife.bind(this, v);
		
		SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
		.findFragmentById(R.id.req_fragment_map_fragment);
		supportMapFragment.getMapAsync(this);
		
		addressTextView.setAlpha(0);
		imagePin.setVisibility(View.INVISIBLE);
		
		return v;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;

		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		this.googleMap.setOnCameraMoveStartedListener(reason -> onCameraMoveStarted(reason));
		this.googleMap.setOnCameraIdleListener(() -> onCameraIdle());
		
		setupMyLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		AppUtils.setCurrentScreen(getActivity(), getString(R.string.ga_screen_map));
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The search field opens place search on click instead of taking typed input.
		this.addressEditText.setOnClickListener(addressClickListener);
		this.selectBtn.setOnClickListener(this.selectClickListener);
	}

	/**
	 * Puts the address under EXTRA_MESSAGE and a Gson-serialised Pair of lat and lng under
	 * EXTRA_OBJ on the activity's own launch intent, then returns it as RESULT_OK. Lat and lng may
	 * be null.
	 */
	@Override
	public void finishWithResult(String address, Double lat, Double lng){
		Intent intent = getActivity().getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_MESSAGE", address);
		Gson gson = new Gson();
		Pair<Double,Double> location = new Pair<>(lat, lng);
		bundle.putString("EXTRA_OBJ", gson.toJson(location));
		intent.putExtras(bundle);
		getActivity().setResult(Activity.RESULT_OK, intent);

		close();
	}

	@Override
	public void showOnboarding(){
		this.onboardingLayout.setVisibility(View.VISIBLE);
	}

	protected MapView asMapView() {
		return this;
	}
}
