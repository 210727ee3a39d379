#!/usr/bin/python3
"""Writes the small HDF4 test files beside this script (Debian's python3-hdf4 and python3-numpy).
Values are chosen so that a test can check a converted number: see each file's comments."""
import os
import numpy as np
from pyhdf.SD import SD, SDC

HERE = os.path.dirname(os.path.abspath(__file__))
TYPES = {np.dtype('int8'): SDC.INT8, np.dtype('uint8'): SDC.UINT8, np.dtype('int16'): SDC.INT16,
         np.dtype('uint16'): SDC.UINT16, np.dtype('float32'): SDC.FLOAT32}


def write(name, datasets, **globals_):
    sd = SD(os.path.join(HERE, name), SDC.WRITE | SDC.CREATE | SDC.TRUNC)
    for key, value in globals_.items():
        setattr(sd, key, value)
    for ds_name, (dims, data, attrs) in datasets.items():
        data = np.asarray(data)
        sds = sd.create(ds_name, TYPES[data.dtype], data.shape)
        for i, dim in enumerate(dims):
            sds.dim(i).setname(dim)
        for key, value in attrs.items():
            if key == '_FillValue':
                sds.setfillvalue(value)
            elif isinstance(value, list):
                sds.attr(key).set(SDC.FLOAT32, value)
            else:
                setattr(sds, key, value)
        sds[:] = data
        sds.endaccess()
    sd.end()


def geo(dims=('Cell_Along_Swath', 'Cell_Across_Swath'), shape=(2, 3)):
    lat = np.arange(np.prod(shape), dtype='float32').reshape(shape) + 30
    return {'Latitude': (dims, lat, {'units': 'degrees_north'}),
            'Longitude': (dims, -lat - 60, {'units': 'degrees_east'})}


scaled = {'scale_factor': 0.01, 'add_offset': 0.0, '_FillValue': -9999}

# brightness_temp[0,1,1] = 25000 * 0.01 = 250.0; [1,2,0] is the fill value
tb = np.full((2, 3, 2), 20000, 'int16'); tb[0, 1, 1] = 25000; tb[1, 2, 0] = -9999
write('amsu.hdf', {'brightness_temp': (('Scan', 'Pixel', 'Channel'), tb, dict(scaled, units='K')),
                   **geo(('Scan', 'Pixel'))}, title='AMSU-A L1B')

# Total_Attenuated_Backscatter_532[2,3] = 0.5; [0,0] is the fill value
back = np.full((3, 4), 0.001, 'float32'); back[2, 3] = 0.5; back[0, 0] = -9999
write('calipso.hdf', {'Total_Attenuated_Backscatter_532': (('Profile', 'Bin'), back, {'_FillValue': -9999.0, 'units': 'per kilometer per steradian'}),
                      'Attenuated_Backscatter_1064': (('Profile', 'Bin'), back * 2, {'_FillValue': -9999.0}),
                      **geo(('Profile', 'One'), (3, 1))})

# EV_1KM_RefSB band 1 uses scale 0.5, offset 10: [1,0,2] = 0.5 * (110 - 10) = 50.0; [0,1,1] is the fill value.
# As an image (IVICS): band 0 (0..100) red, band 1 (45..50) green, the emissive band (0.9..1.4) blue,
# so pixel x=2, y=0 is (128, 255, 102) and x=1, y=1 is (0, 0, 204)
ref = np.full((2, 2, 3), 100, 'uint16'); ref[0] = [[0, 100, 200], [300, 65535, 400]]; ref[1, 0, 2] = 110
emi = np.array([[[1000, 1100, 1200], [1300, 1400, 1500]]], 'uint16')
write('modis_l1b.hdf', {'EV_1KM_RefSB': (('Band_1KM_RefSB', 'Scan_Line', 'Frame'), ref,
                                         {'reflectance_scales': [0.25, 0.5], 'reflectance_offsets': [0.0, 10.0], '_FillValue': 65535}),
                        'EV_1KM_Emissive': (('Band_1KM_Emissive', 'Scan_Line', 'Frame'), emi,
                                            {'radiance_scales': [0.001], 'radiance_offsets': [100.0], '_FillValue': 65535}),
                        **geo(('Scan_Line', 'Frame'))})

# Optical_Depth_Land_And_Ocean[1,1] = 0.001 * (250 - 0) = 0.25; [0,2] is the fill value
aod = np.full((2, 3), 100, 'int16'); aod[1, 1] = 250; aod[0, 2] = -9999
write('mod04.hdf', {'Optical_Depth_Land_And_Ocean': (('Cell_Along_Swath', 'Cell_Across_Swath'), aod,
                                                     {'scale_factor': 0.001, 'add_offset': 0.0, '_FillValue': -9999}),
                    **geo()}, ShortName='MOD04_L2')

# Cloud_Mask first byte: [0,0] = 0b111 (determined, confident clear: 3); [0,1] = 0b001 (cloudy: 0);
# [0,2] = 0b101 (probably clear: 2); [1,0] = 0 (undetermined: NaN)
mask = np.zeros((6, 2, 3), 'int8'); mask[0] = [[7, 1, 5], [0, 3, 7]]
write('mod35.hdf', {'Cloud_Mask': (('Byte_Segment', 'Cell_Along_Swath', 'Cell_Across_Swath'), mask, {}), **geo()})

# SSM/I: every dataset of the swath shape is carried, scan_time is not; tb85v[0,2] = 0.01 * 23000 = 230.0
for name, channels in (('ssmi_hi.hdf', ('tb85v', 'tb85h')), ('ssmi_lo.hdf', ('tb19v', 'tb19h', 'tb22v', 'tb37v', 'tb37h'))):
    sets = geo(('Scan', 'Cell'))
    for channel in channels:
        tb = np.full((2, 3), 20000, 'int16'); tb[0, 2] = 23000; tb[1, 0] = -9999
        sets[channel] = (('Scan', 'Cell'), tb, dict(scaled))
    sets['scan_time'] = (('Scan',), np.array([1.0, 2.0], 'float32'), {})
    write(name, sets)

# TMI 1B11: geolocation[...,0] is Latitude, [...,1] Longitude: Longitude[1,3] = -120.5; Longitude[0,0] is the fill value
loc = np.zeros((2, 6, 2), 'float32'); loc[..., 0] = 10; loc[..., 1] = -100; loc[1, 3, 1] = -120.5; loc[0, 0, 1] = -9999
write('tmi.hdf', {'lowResCh': (('nscan', 'npixel_lo', 'nchannel1'), np.full((2, 3, 9), 25000, 'int16'), dict(scaled)),
                  'highResCh': (('nscan', 'npixel', 'nchannel2'), np.full((2, 6, 2), 26000, 'int16'), dict(scaled)),
                  'geolocation': (('nscan', 'npixel', 'ngeo'), loc, {'_FillValue': -9999.0})})

# ADaM grid file: band_1[1,2] = 0.75; [0,0] is the fill value
band = np.full((2, 3), 0.5, 'float32'); band[1, 2] = 0.75; band[0, 0] = -9999
write('scene.gsf', {'band_1': (('Row', 'Column'), band, {'_FillValue': -9999.0}), **geo(('Row', 'Column'))})
